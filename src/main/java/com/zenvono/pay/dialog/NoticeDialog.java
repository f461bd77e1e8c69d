/*
 * Shows a titled message, built either from a Notice or from a plain string under the af_warm_hint
 * title. Both public constructors lead into one private constructor that builds the dialog_notice
 * layout.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.utils.ResUtil;

/**
 * 文字公告 / 提示对话框；关闭时 cancel，以便接着显示下一条公告
 */
public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    public NoticeDialog(Activity activity, Notice notice) {
        this(activity, notice.getTitle(), notice.getContent());
    }

    public NoticeDialog(Activity activity, String message) {
        this(activity, ResUtil.getString(activity, "af_warm_hint"), message);
    }

    private NoticeDialog(Activity activity, String title, String message) {
        super(activity);
        View view = ResUtil.getLayoutView(activity, "dialog_notice");
        ((TextView) ResUtil.findView(activity, view, "tv_notice_title")).setText(title);
        ((TextView) ResUtil.findView(activity, view, "tvHint")).setText(message);
        ResUtil.findView(activity, view, "btnConfirm").setOnClickListener(this);
        ResUtil.findView(activity, view, "ivClose").setOnClickListener(this);
        setContentView(view);
        // Only the confirm button, the close icon or back close it; a tap outside does nothing.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // cancel rather than dismiss, so a cancel listener set by the caller fires; Dialog.cancel
        // still dismisses, which removes the dialog from the shared list.
        cancel();
    }
}
