/*
 * A two-button confirmation dialog built from the dialog_common layout, with a protected
 * one-button form for simple notices. Clicks go to a ConfirmListener when one is set. With no
 * listener, either button just dismisses. With a listener, the dialog does not dismiss itself, so
 * the listener has to close it.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.utils.ResUtil;

/**
 * 通用确认对话框；标题为 null 时不显示标题，按钮文字为 null 时用默认文字
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    TextView messageText, cancelText, confirmText;
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context, String title, String cancel, String confirm) {
        super(context);
        View view = ResUtil.getLayoutView(context, "dialog_common");
        TextView titleText = (TextView) ResUtil.findView(context, view, "af_tv_alert_title");
        messageText = (TextView) ResUtil.findView(context, view, "af_tv_alert_msg");
        cancelText = (TextView) ResUtil.findView(context, view, "af_tv_cancel");
        confirmText = (TextView) ResUtil.findView(context, view, "af_tv_affirm");
        titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        cancelText.setText(cancel == null ? getString("af_cancel") : cancel);
        confirmText.setText(confirm == null ? getString("af_affirm") : confirm);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        setContentView(view);
    }

    /** A message (a string's name) with the one button af_user_know. */
    protected ConfirmDialog(Context context, String messageName) {
        // Only the confirm text is passed, so this form has no title and gets the default cancel
        // text, which is then hidden.
        this(context, null, null, ResUtil.getString(context, "af_user_know"));
        cancelText.setVisibility(View.GONE);
        setMessage(getString(messageName));
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setNegativeText(String text) {
        cancelText.setText(text);
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the dialog.
     */
    public ConfirmDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (confirmListener == null) {
            dismiss();
        } else if (v == confirmText) {
            confirmListener.onConfirm();
        } else {
            // The only other registered view is the cancel text, so its clicks go to onCancel.
            confirmListener.onCancel();
        }
    }
}
