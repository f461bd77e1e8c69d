package com.zenvono.pay.utils;

import android.content.Context;

import com.zenvono.pay.ZenvoNoPaySDK;

public class ResourceUtil {

    /** A string resource by name; without a context, the application's. */
    public static String getString(Context context, String name) {
        return ResUtil.getString(context != null ? context : ZenvoNoPaySDK.getApplication(), name);
    }
}
