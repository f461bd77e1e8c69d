/*
 * All three methods show the same short Toast through toastShort, so the names are
 * interchangeable; like Toast.makeText, they need a thread with a Looper.
 */
package com.zenvono.lib.utils;

import android.content.Context;
import android.widget.Toast;

/** 吐司工具 */
public class ToastUtil {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        toastShort(context, msg);
    }

    public static void show(Context context, String msg) {
        toastShort(context, msg);
    }
}
