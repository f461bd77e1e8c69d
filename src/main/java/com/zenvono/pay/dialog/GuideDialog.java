/*
 * A confirm-style prompt shown over the real-name dialog passed in. Its cancel text is commit_go
 * and its confirm text is anew_condition. Back cannot close it, and showing it first hides that
 * parent dialog.
 */
package com.zenvono.pay.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zenvono.pay.utils.ResUtil;

/**
 * 实名认证引导：身份证号未通过校验时提示；确认回去重新填写，取消则照常提交
 */
public class GuideDialog extends ConfirmDialog {
    private Dialog parent;

    public GuideDialog(Context context, Dialog parent) {
        super(context, null, ResUtil.getString(context, "commit_go"), ResUtil.getString(context, "anew_condition"));
        this.parent = parent;
        setMessage(getString("guide_real_name_hint"));
        setCancelable(false);
    }

    @Override
    public void show() {
        // 隐藏而不关闭实名对话框：关闭会回调实名结果，调用方稍后会重新显示它
        parent.hide();
        super.show();
    }
}
