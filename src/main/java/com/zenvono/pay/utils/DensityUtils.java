package com.zenvono.pay.utils;

import android.content.Context;

public class DensityUtils {
    /** Image notices are 4:3 (width:height). */
    private static final float NOTICE_RATIO = 4f / 3f;

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getWidthByHeight(int height) {
        return Math.round(height * NOTICE_RATIO);
    }

    public static int getHeightByWidth(int width) {
        return Math.round(width / NOTICE_RATIO);
    }
}
