/*
 * A ConfirmDialog for payment success, configured only by the af_pay_succ key.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

/**
 * 支付成功提示
 */
public class PaySuccessDialog extends ConfirmDialog {

    public PaySuccessDialog(Context context) {
        super(context, "af_pay_succ");
    }
}
