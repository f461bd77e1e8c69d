package com.zenvono.pay.utils;

public class TimeUtils {

    public static String formatTime(long millis) {
        return DateUtil.format(millis, "yyyy-MM-dd HH:mm:ss");
    }
}
