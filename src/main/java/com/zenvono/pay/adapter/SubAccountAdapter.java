/*
 * Lists sub-accounts, each with a row number, its nickname and a radio button. The radio button is
 * checked for the sub-account whose nickname matches the current user's sub_nickname. Resource id
 * 0 is handed to ArrayAdapter because getView inflates its own row layout.
 */
package com.zenvono.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.SubAccount;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.ResUtil;

import java.util.List;
import java.util.Locale;

/**
 * 小号列表；add 写入构造时传入的同一个列表，当前小号的选择框为选中
 */
public class SubAccountAdapter extends ArrayAdapter<SubAccount> {

    public SubAccountAdapter(Context context, List<SubAccount> accounts) {
        super(context, 0, accounts);
    }

    public SubAccount getAccount(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        // Only the row layout is recycled; its views are looked up again on every bind.
        if (convertView == null) {
            convertView = ResUtil.inflateView(context, "item_son_account");
        }
        // The row number passed to the son_account_id format is position + 1, so the first row
        // gets 1.
        SubAccount account = getItem(position);
        // With no logged-in user, no row's radio button is checked.
        UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
        ((TextView) ResUtil.findView(context, convertView, "tv_son_account_no")).setText(
                String.format(Locale.ENGLISH, ResUtil.getString(context, "son_account_id"), position + 1));
        ((TextView) ResUtil.findView(context, convertView, "tv_son_account_id")).setText(account.getNickname());
        ((RadioButton) ResUtil.findView(context, convertView, "rb_change")).setChecked(
                userInfo != null && account.getNickname().equals(userInfo.getSub_nickname()));
        return convertView;
    }
}
