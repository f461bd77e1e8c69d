/*
 * Shows the platform currency explanation: the title comes from one string resource, and the body
 * joins two hint strings with a line break.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.utils.ResUtil;

/**
 * 平台币说明
 */
public class MoneyIntroDialog extends BaseDialog implements View.OnClickListener {

    public MoneyIntroDialog(Context context) {
        super(context);
        View view = ResUtil.getLayoutView(context, "dialog_currency_intro");
        ((TextView) ResUtil.findView(context, view, "tv_title")).setText(getString("anfan_coin_explain_title"));
        ((TextView) ResUtil.findView(context, view, "tv_content")).setText(
                getString("af_money_hint1") + "\n" + getString("af_money_hint2"));
        // The confirm button is the only view wired to onClick, so every click here closes the
        // dialog.
        ResUtil.findView(context, view, "anfan_btn_confirm").setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
