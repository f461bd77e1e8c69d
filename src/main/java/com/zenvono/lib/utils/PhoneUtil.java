/*
 * Reads device identity, screen size, SIM operator and package facts. init fills the shared static
 * fields imei and app_version, which stay null until it runs. getDevice_Id falls back to the
 * cached imei when given no context, and each screen getter takes a fresh metrics read. The other
 * helpers keep no state.
 */
package com.zenvono.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/** 手机信息工具 */
public class PhoneUtil {

    /**
     * Telephony device id when one is available, otherwise ANDROID_ID.
     */
    public static String imei;
    public static String app_version;

    /** 在取得存储与电话权限后调用，读取设备号与宿主版本名 */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void init(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, such as a refused permission, is caught and the ANDROID_ID
            // fallback below is used.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = getDevice_Id(activity);
        }
        try {
            app_version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves app_version as an empty string, not null.
            app_version = "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDevice_Id(Context context) {
        // Without a context the cached imei is returned, which is null before init.
        if (context == null) {
            return imei;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static boolean isEmulator(Context context) {
        String fingerprint = android.os.Build.FINGERPRINT;
        return fingerprint == null || fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || android.os.Build.MODEL.contains("sdk");
    }

    /** 运营商名称：中国移动、中国联通、中国电信，未知时为空串 */
    public static String getProvidersName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the operator code as a string; e.g. "46001" matches the second
        // group and yields 中国联通, while an empty code matches nothing and yields "".
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return "";
        }
        if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46004") || op.startsWith("46007")) {
            return "中国移动";
        } else if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
            return "中国联通";
        } else if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
            return "中国电信";
        }
        return "";
    }

    /** 是否已安装该包名的应用 */
    public static boolean isInstalled(Context context, String packageName) {
        // A found package means installed; NameNotFoundException is the only not-found signal
        // used.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
