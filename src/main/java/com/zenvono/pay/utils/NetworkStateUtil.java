package com.zenvono.pay.utils;

import android.content.Context;

import com.zenvono.lib.utils.NetworkUtil;

public class NetworkStateUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
