/*
 * Shows a one-button notice whose view is inflated in the constructor and attached in onCreate,
 * and tapping the button dismisses it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;

/**
 * 重置密码提示 Dialog
 */
public class ResetPasswordHintDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private ViewGroup contentView;
    private Button confirmButton;

    public ResetPasswordHintDialog(Context context) {
        super(context);
        // The context must be an Activity, because the cast here and the adjustDialog call depend
        // on it.
        this.activity = (Activity) context;
        initView();
    }

    private void initView() {
        // Inflating in the constructor means contentView and the button exist before onCreate
        // calls setContentView.
        contentView = (ViewGroup) getLayoutInflater().inflate(ResUtil.getLayoutId(getContext(), "dialog_resetting_password_hint"), null);
        confirmButton = (Button) ResUtil.findView(activity, contentView, "anfan_btn_confirm");
        confirmButton.setOnClickListener(this);
        confirmButton.setText(ZenvoNoPaySDK.getString("af_user_know"));
        confirmButton.setTextColor(Color.parseColor("#06be77"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout's own shape show, and adjustDialog
        // then sizes the dialog for the activity.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        // The back key closes the notice; outside taps do not.
        setCancelable(true);
        CommonUtil.adjustDialog(activity, this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
