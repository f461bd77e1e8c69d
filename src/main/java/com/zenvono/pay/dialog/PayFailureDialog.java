/*
 * A one-button notice that shows the af_pay_failed string through ConfirmDialog's message
 * constructor.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

/**
 * 支付失败提示
 */
public class PayFailureDialog extends ConfirmDialog {

    public PayFailureDialog(Context context) {
        super(context, "af_pay_failed");
    }
}
