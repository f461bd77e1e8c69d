/*
 * Builds two JSON texts from an Activity: build fields with the screen size from PhoneUtil, and
 * the package names of installed non-system apps.
 */
package com.zenvono.lib.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 设备信息：上报初始化时使用 */
public class DeviceUtils {

    /** 机型、系统版本与屏幕尺寸，JSON文本 */
    public static String getDeviceInfo(Activity activity) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND).put("model", Build.MODEL).put("os_version", Build.VERSION.RELEASE)
                    .put("sdk_int", Build.VERSION.SDK_INT)
                    .put("screen", PhoneUtil.getScreenWidth(activity) + "x" + PhoneUtil.getScreenHeight(activity));
        } catch (JSONException e) {
            // On a JSONException the text returned holds only the fields put before it.
            e.printStackTrace();
        }
        return info.toString();
    }

    /** 已安装的非系统应用包名，JSON数组文本 */
    public static String getApps(Activity activity) {
        JSONArray apps = new JSONArray();
        for (ApplicationInfo app : activity.getPackageManager().getInstalledApplications(0)) {
            // Bit test on flags: apps carrying FLAG_SYSTEM, updated system apps included, are left
            // out.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.put(app.packageName);
            }
        }
        return apps.toString();
    }
}
