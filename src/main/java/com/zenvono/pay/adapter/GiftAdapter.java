/*
 * Lists gift packs and lets the user claim or view each one. A row counts as claimed when its item
 * has needsRefresh set or a non-empty code. Claimed rows show the mark and a view button that
 * opens the code dialog; the others show a draw button that asks the server for a code. A
 * successful draw stores the code on the item, shows it, and tells the GiftListener so the owner
 * can refresh that entry; the list itself changes only through setData.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.entity.GiftItem;
import com.zenvono.pay.listener.GiftListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.lib.utils.ToastUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 礼包列表；领取礼包后显示礼包码，并通知 GiftListener 刷新该项
 */
public class GiftAdapter extends BaseAdapter {
    private Activity activity;
    private GiftListener listener;
    /**
     * Null until setData runs, and getCount reports zero rows while it is null.
     */
    private List<GiftItem> gifts;

    public GiftAdapter(Activity activity, GiftListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list show up on the next
     * redraw.
     */
    public void setData(List<GiftItem> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    public Object getItem(int position) {
        return gifts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the ViewHolder kept in the view's tag; every text, the mark and
     * the click listener are set again on each call, so a recycled row never keeps the previous
     * item's state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = ResUtil.inflateView(activity, "item_relation_gift");
            holder = new ViewHolder();
            holder.titleText = (TextView) ResUtil.findView(activity, convertView, "tv_gift_title");
            holder.contentText = (TextView) ResUtil.findView(activity, convertView, "tv_gift_content");
            holder.dateText = (TextView) ResUtil.findView(activity, convertView, "tv_gift_date");
            holder.markView = ResUtil.findView(activity, convertView, "iv_gift_mark");
            holder.getButton = (Button) ResUtil.findView(activity, convertView, "btn_get");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GiftItem item = gifts.get(position);
        // Computed once per bind and captured by the click listener, so a tap acts on the state at
        // bind time; e.g. an item with a null code and needsRefresh false shows the draw button,
        // while any non-empty code shows the view button.
        final boolean drawn = item.needsRefresh || !TextUtils.isEmpty(item.code);
        holder.titleText.setText(item.title);
        holder.contentText.setText(item.content);
        holder.dateText.setText(item.date);
        holder.markView.setVisibility(drawn ? View.VISIBLE : View.GONE);
        holder.getButton.setText(ZenvoNoPaySDK.getString(drawn ? "af_view" : "af_draw"));
        holder.getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawn) {
                    showGiftCode(item);
                } else {
                    drawGift(item);
                }
            }
        });
        return convertView;
    }

    private void drawGift(final GiftItem item) {
        // The gift id is sent as a decimal string in the gift_id parameter.
        ServerApi.drawGift(ParamsMap.builder(ApiHelper.protocol).put("gift_id", String.valueOf(item.id)).create(), null,
                new BaseRequestCallback(activity) {
                    @Override
                    public void beginOnNetWork() {
                    }

                    @Override
                    public void onBusinessResult(int code, String data) {
                        // Only code 1 carries a JSON object holding the claimed code; for any
                        // other code the data string itself becomes the toast text.
                        if (code == 1) {
                            try {
                                // The code is written onto the shared item before the listener
                                // runs, so a later bind of this row treats it as claimed.
                                item.code = new JSONObject(data).getString("code");
                                showGiftCode(item);
                                listener.onRefreshNeeded(item);
                            } catch (Exception e) {
                                // A reply without a readable code field goes through the same
                                // toast path as a network failure, with a fixed message.
                                failedOnError(code, ZenvoNoPaySDK.getString("af_gift_get_fail"));
                            }
                        } else {
                            ToastUtil.showToast(activity, data);
                        }
                    }

                    @Override
                    public void failedOnError(int code, String msg) {
                        ToastUtil.showToast(activity, msg);
                    }
                });
    }

    /** 显示礼包码，点击按钮复制后关闭 */
    private void showGiftCode(final GiftItem item) {
        // Skipped once the activity is finishing, so no dialog is attached to a closing window.
        if (activity.isFinishing()) {
            return;
        }
        // Being a BaseDialog, it joins the shared list and is closed by dismissAll.
        final BaseDialog dialog = new BaseDialog(activity);
        View view = ResUtil.getLayoutView(activity, "dialog_gift_draw");
        ((TextView) ResUtil.findView(activity, view, "af_tv_gift_code")).setText(item.code);
        ((TextView) ResUtil.findView(activity, view, "af_tv_gift_method")).setText(item.content);
        ResUtil.findView(activity, view, "anfan_btn_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button copies the code, shows a confirmation toast and closes the
                // dialog in one tap.
                CommonUtil.copyToClipboard(item.code, activity);
                ToastUtil.showToast(activity, ZenvoNoPaySDK.getString("af_copy3"));
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Caches a row's views so that getView does not look them up again on recycled rows.
     */
    private static class ViewHolder {
        TextView titleText;
        TextView contentText;
        TextView dateText;
        View markView;
        Button getButton;
    }
}
