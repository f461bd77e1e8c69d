/*
 * Base for the SDK's untitled dialogs. Each shown dialog is registered in one static list and
 * removed on dismiss, so dismissAll can reach every open one. The list is shared by all instances
 * and keeps each dialog referenced until it is dismissed.
 */
package com.zenvono.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zenvono.pay.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 对话框基类：无标题；记录打开的对话框，dismissAll 时一并关闭
 */
public class BaseDialog extends Dialog {

    /**
     * Shared by every BaseDialog; it holds each shown dialog until that dialog's dismiss runs.
     */
    private static final List<BaseDialog> dialogs = new ArrayList<BaseDialog>();

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        // Prevents a second entry when show is called again on a dialog that is already listed.
        if (!dialogs.contains(this)) {
            dialogs.add(this);
        }
    }

    @Override
    public void dismiss() {
        dialogs.remove(this);
        super.dismiss();
    }

    /** 关闭所有打开的 SDK 对话框 */
    public static void dismissAll() {
        // Iterates over a copy because each dismiss removes the dialog from the live list, which
        // would otherwise break the loop.
        for (BaseDialog dialog : new ArrayList<BaseDialog>(dialogs)) {
            dialog.dismiss();
        }
    }

    public String getString(String resName) {
        return ResUtil.getString(getContext(), resName);
    }
}
