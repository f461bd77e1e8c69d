package com.zenvono.pay.utils;

/** The game's settings read at init (APK comment or manifest meta-data). */
public class HttpUtil {
    public static String appId;
    public static String appkey;
    public static String retailer;
    public static String dataEyeAppId;
}
