package com.zenvono.pay.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates of server time stamps, which are epoch seconds. */
public class DateUtil {

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static long millis(String ts) {
        return Long.parseLong(ts.trim()) * 1000;
    }

    public static String formatTime(String ts) {
        return format(millis(ts), "HH:mm");
    }

    public static String formatDate(String ts) {
        return format(millis(ts), "yyyy-MM-dd");
    }

    public static boolean isToday(String ts) {
        return isDaysAgo(ts, 0);
    }

    public static boolean isYesterday(String ts) {
        return isDaysAgo(ts, 1);
    }

    private static boolean isDaysAgo(String ts, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return format(day.getTimeInMillis(), "yyyy-MM-dd").equals(formatDate(ts));
    }
}
