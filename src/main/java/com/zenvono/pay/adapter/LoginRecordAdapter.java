/*
 * Backs the login-history list. Records are appended with addRecord or replaced with setRecords,
 * and each row shows date, time, IP and address. The date is hidden for records whose isMarked()
 * returns true. The bottom divider is hidden only on the last row, and only after
 * setLoadFinished(true) has been called.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.pay.entity.LoginRecord;
import com.zenvono.pay.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录记录；同一天的记录只在第一条显示日期
 */
public class LoginRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount works before any data arrives; setRecords swaps in the caller's
     * list.
     */
    private List<LoginRecord> records = new ArrayList<LoginRecord>();
    private boolean loadFinished;

    public LoginRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged, so the appended record appears only on the next redraw.
     */
    public void addRecord(LoginRecord record) {
        records.add(record);
    }

    /**
     * Returns the live list, so changes made through it change the rows directly.
     */
    public List<LoginRecord> getRecords() {
        return records;
    }

    public void setRecords(List<LoginRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /** 全部加载完时，最后一条不再显示分隔线 */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ResUtil.inflateView(context, "item_login_record");
            holder = new ViewHolder();
            holder.dayText = (TextView) ResUtil.findView(context, convertView, "tv_day");
            holder.timeText = (TextView) ResUtil.findView(context, convertView, "tv_time");
            holder.ipText = (TextView) ResUtil.findView(context, convertView, "tv_ip");
            holder.addressText = (TextView) ResUtil.findView(context, convertView, "tv_address");
            holder.bottomLine = ResUtil.findView(context, convertView, "bottom_line");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LoginRecord record = records.get(position);
        holder.dayText.setVisibility(record.isMarked() ? View.GONE : View.VISIBLE);
        holder.dayText.setText(record.getDate());
        holder.timeText.setText(record.getTime());
        holder.ipText.setText(record.getIp());
        holder.addressText.setText(record.getAddress());
        // e.g. with 5 records and loading finished, only position 4 hides its line; before loading
        // finishes, every row keeps its line.
        holder.bottomLine.setVisibility(loadFinished && position == records.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView dayText;
        TextView timeText;
        TextView ipText;
        TextView addressText;
        View bottomLine;
    }
}
