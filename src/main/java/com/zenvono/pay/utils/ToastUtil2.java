package com.zenvono.pay.utils;

import android.content.Context;

import com.zenvono.lib.utils.ToastUtil;

public class ToastUtil2 {

    public static void showToast(Context context, String msg) {
        ToastUtil.toastShort(context, msg);
    }

    public static void show(Context context, String msg) {
        ToastUtil.toastShort(context, msg);
    }
}
