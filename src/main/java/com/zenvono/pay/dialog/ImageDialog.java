/*
 * Adds nothing to BaseDialog beyond a constructor that takes an Activity.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

/**
 * 图片公告对话框，内容视图由调用方在图片加载后设置
 */
public class ImageDialog extends BaseDialog {

    public ImageDialog(Activity activity) {
        super(activity);
    }
}
