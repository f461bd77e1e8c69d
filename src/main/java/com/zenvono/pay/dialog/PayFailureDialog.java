package com.zenvono.pay.dialog;

import android.content.Context;
import android.view.View;

import com.zenvono.pay.utils.ResUtil;

/**
 * 支付失败提示
 */
public class PayFailureDialog extends ConfirmDialog {

    public PayFailureDialog(Context context) {
        super(context, null, null, ResUtil.getString(context, "af_user_know"));
        cancelText.setVisibility(View.GONE);
        setMessage(getString("af_pay_failed"));
    }
}
