/*
 * Backs the message list: each row shows a title, a summary and a checkbox that is visible only in
 * edit mode. Read titles are drawn in a lighter gray than unread ones. The checkbox mirrors the
 * item's selected flag rather than keeping its own state.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvono.pay.entity.MessageInfo;
import com.zenvono.pay.utils.ResUtil;

import java.util.List;

/**
 * 消息列表；编辑模式下每行显示选择框
 */
public class MessageListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, since getCount calls size on it directly.
     */
    private List<MessageInfo> messages;
    private boolean editMode;

    public MessageListAdapter(Context context, List<MessageInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Changes only the flag; notifyDataSetChanged must follow so that visible rows show or hide
     * their checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setMessages(List<MessageInfo> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ResUtil.inflateView(context, "item_msg");
            holder = new ViewHolder();
            holder.selectBox = (CheckBox) ResUtil.findView(context, convertView, "cb_select");
            holder.titleText = (TextView) ResUtil.findView(context, convertView, "tv_title");
            holder.contentText = (TextView) ResUtil.findView(context, convertView, "tv_content");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageInfo message = messages.get(position);
        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled row does not carry the previous message's check state.
        holder.selectBox.setChecked(message.isSelected());
        holder.titleText.setText(message.getTitle());
        // Read messages get #999999 and unread ones the darker #333333.
        holder.titleText.setTextColor(Color.parseColor(message.isRead() ? "#999999" : "#333333"));
        holder.contentText.setText(message.getSummary());
        return convertView;
    }

    private static class ViewHolder {
        CheckBox selectBox;
        TextView titleText;
        TextView contentText;
    }
}
