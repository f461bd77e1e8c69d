// Stand-in for Tencent YSDK's YSDKApi (Tencent's sign-in and billing SDK): no QQ or WeChat behind it.
// Login signs in at once with one open id per platform for this process, unless a test called failNextLogin()
// first; recharge takes a whole number of game coins and answers unpaid (the user cancelled) unless a test called
// payNextRecharge() first. Answers arrive on the main looper.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public final class YSDKApi {
    private static final String TAG = "YSDKApi";
    private static final Map<ePlatform, String> openIds = new EnumMap<ePlatform, String>(ePlatform.class);
    private static UserListener userListener;
    private static boolean nextRechargePaid, nextLoginFails;

    private YSDKApi() {
    }

    /** Test hook: the next recharge is paid in full. */
    public static synchronized void payNextRecharge() {
        nextRechargePaid = true;
    }

    /** Test hook: the next login fails (the user cancelled it). */
    public static synchronized void failNextLogin() {
        nextLoginFails = true;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void login(ePlatform platform) {
        final UserListener listener = userListener;
        if (listener == null) {
            Log.w(TAG, "login without a UserListener");
            return;
        }
        String openId;
        synchronized (openIds) {
            openId = openIds.get(platform);
            if (openId == null) {
                openId = newToken();
                openIds.put(platform, openId);
            }
        }
        int flag;
        synchronized (YSDKApi.class) {
            flag = nextLoginFails ? 1 : 0;
            nextLoginFails = false;
        }
        final UserLoginRet ret = new UserLoginRet(flag, platform.val(), openId,
                platform.name().toLowerCase(), newToken(), newToken(), newToken());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.OnLoginNotify(ret);
            }
        });
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
            String ysdkExt, final PayListener listener) {
        int coins = Integer.parseInt(saveValue);
        boolean paid;
        synchronized (YSDKApi.class) {
            paid = nextRechargePaid;
            nextRechargePaid = false;
        }
        final PayRet ret = paid ? new PayRet(0, 0, 0, coins)
                : new PayRet(0, 1, 0, 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
