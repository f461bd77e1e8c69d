/*
 * Holds SDK-wide settings in static fields that start empty and are filled from server responses,
 * with getters that fall back to DefaultConfig values while a field is still empty. preInit sets
 * the startup order. First, fetchPreInit sends a short-timeout request that may switch ServerApi's
 * preInit domain. It then calls its PreInitCallback after a success, a failure or an unparseable
 * reply, and that callback runs initSdk. initSdk uploads device data, and its parseConfig writes
 * the returned settings into the static fields and passes update and float-ball settings to other
 * SDK components. Because the state is static and shared, most getters return defaults until
 * initSdk has parsed a successful reply.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.DeviceUtils;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.BallConfig;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.HttpUtil;
import com.zenvono.pay.utils.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {

    /**
     * Starts at 5 and is overwritten by allow_sub_num from the init response or by setAllowSubNum;
     * the last write wins.
     */
    private static int allowSubNum = 5;
    private static String serviceQq;
    private static String servicePage;
    private static String servicePhone;
    private static String afDownloadUrl;
    /**
     * Server-sent heartbeat value from service.interval; stays 0 until a successful init and is
     * read only through getHeartbeatInterval.
     */
    private static int interval;

    /**
     * Set from the init response's optional is_speed flag; keeps its previous value when the flag
     * is absent.
     */
    private static boolean speedTestEnabled = false;
    private static String vipUrl = "http://vip.game-portal.example/";
    private static String baseUrl;
    private static String protocolUrl;

    private static JSONObject realNameConfig;// 实名认证配置信息
    private static JSONObject bindPhoneConfig;// 绑定手机号信息

    private static String qqLoginUrl;
    private static String weiboLoginUrl;
    private static String qrcodeUrl;

    /**
     * The four sns fields change only together, when the init response contains an sns object;
     * otherwise they keep their earlier values.
     */
    private static String snsTitle;
    private static String snsUrl;
    private static String snsIcon;
    private static boolean snsEnabled = false;

    public static boolean isSnsEnabled() {
        return snsEnabled;
    }

    public static String getSnsUrl() {
        return snsUrl;
    }

    public static String getSnsIcon() {
        return snsIcon;
    }

    public static String getSnsTitle() {
        return snsTitle;
    }

    /**
     * Falls back to a fixed download address when the server sent no af_download value or an empty
     * one.
     */
    public static String getAfDownloadUrl() {
        return TextUtils.isEmpty(afDownloadUrl) ? "http://appi.sdk-vendor.example/zhushou.php" : afDownloadUrl;
    }

    public static String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public static String getServiceQq() {
        // An empty string from the server counts the same as no value, so the default is returned
        // in both cases.
        return TextUtils.isEmpty(serviceQq) ? DefaultConfig.defaultServiceQq : serviceQq;
    }

    public static String getServicePage() {
        return TextUtils.isEmpty(servicePage) ? DefaultConfig.defaultServicePage : servicePage;
    }

    public static String getServicePhone() {
        return TextUtils.isEmpty(servicePhone) ? DefaultConfig.defaultServicePhone : servicePhone;
    }

    public static JSONObject getBindPhoneConfig() throws JSONException {
        // While no server config exists, each call parses the default string into a new
        // JSONObject, so edits to the returned object are not kept; the declared JSONException can
        // only come from that parse.
        return (bindPhoneConfig == null || !(bindPhoneConfig instanceof JSONObject)) ? new JSONObject(DefaultConfig.defaultBindPhoneConfig) : bindPhoneConfig;
    }

    public static JSONObject getRealNameConfig() throws JSONException {
        return (realNameConfig == null || !(realNameConfig instanceof JSONObject)) ? new JSONObject(DefaultConfig.defaultRealNameConfig) : realNameConfig;
    }

    public static String getQqLoginUrl() {
        // Only the default URL gets the appid, rid and device_id query appended; a URL supplied by
        // the server is returned as it is.
        return TextUtils.isEmpty(qqLoginUrl) ? appendParams(DefaultConfig.defaultQqLoginUrl) : qqLoginUrl;
    }

    public static String getWeiboLoginUrl() {
        return TextUtils.isEmpty(weiboLoginUrl) ? appendParams(DefaultConfig.defaultWeiboLoginUrl) : weiboLoginUrl;
    }

    /**
     * Appends a query built from appid, rid and device_id, sorted by key, so the given url has to
     * end with a separator already. Keys sort as appid, device_id, rid: with appId "12", imei null
     * and retailer "a b" the result is url + "appid=12&device_id=&rid=a+b". Because url is only
     * changed at the end, any exception returns it unchanged.
     */
    private static String appendParams(String url) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("appid", HttpUtil.appId);
            map.put("rid", HttpUtil.retailer);
            map.put("device_id", PhoneUtil.imei);
            List<String> keys = new ArrayList<>(map.keySet());
            Collections.sort(keys);
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String val = map.get(key);
                // Null or empty values become "", so encode never receives null and the key still
                // appears in the query.
                if (TextUtils.isEmpty(val)) {
                    val = "";
                }
                str.append(key).append("=").append(URLEncoder.encode(val, "utf-8")).append("&");
            }
            // Drops the trailing '&'; the map always holds three keys, so the builder is never
            // empty here.
            str.deleteCharAt(str.length() - 1);
            url += str;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getProtocolUrl() {
        return TextUtils.isEmpty(protocolUrl) ? DefaultConfig.defaultProtocolUrl : protocolUrl;
    }

    public static String getBaseUrl() {
        return TextUtils.isEmpty(baseUrl) ? DefaultConfig.defaultBaseUrl : baseUrl;
    }

    public static int getAllowSubNum() {
        return allowSubNum;
    }

    public static void setAllowSubNum(int allowSubNum) {
        SdkConfig.allowSubNum = allowSubNum;
    }

    /**
     * Debug mode always gives 10000. Otherwise the server value is used only when above 2000, so 0
     * (not yet initialised) or 1500 gives 2000, while 5000 gives 5000.
     */
    public static int getHeartbeatInterval() {
        int interVal = 2000;
        if (ZenvoNoPaySDK.isDebugMode()) {
            interVal = 10000;
            LogUtil.e("SDKConfig", "测试心跳间隔");
        }
        else {
            if (interval > 2000) {
                interVal = interval;
            }
        }
        return interVal;
    }

    public static void setSpeedTest(boolean speedTest) {
        SdkConfig.speedTestEnabled = speedTest;
    }

    public interface PreInitCallback {
        void onFinish();
    }

    /**
     * initSdk runs only from the callback, so it always starts after fetchPreInit has finished,
     * whether or not that request succeeded.
     */
    public static void preInit(final Activity activity) {
        fetchPreInit(activity, new PreInitCallback() {
            @Override
            public void onFinish() {
                initSdk(activity);
            }
        });
    }

    public static void initSdk(final Activity activity) {
        // The request carries device info and the list of installed apps, both read through the
        // activity.
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol)
                .put("device_info", DeviceUtils.getDeviceInfo(activity))
                .put("device_apps", DeviceUtils.getApps(activity))
                .create();
        // Error toasts are off, so a failed init is only logged and nothing is shown to the user.
        ApiHelper.ErrorToastConfig config = new ApiHelper.ErrorToastConfig();
        config.setToastEnabled(false);
        ServerApi.initSDK(params, config, new RequestCallback<String>() {
            @Override
            public void succeedOnResult(String result) {
                parseConfig(result);
            }

            @Override
            public void beginOnNetWork() {
                LogUtil.e("SDKConfig", "init ---start");
            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.e("SDKConfig", "init ---fail");
            }

            // Only code 1 updates settings. The required keys (allow_sub_num, bind_phone,
            // real_name, service with qq/page/phone/share/interval, oauth_login, protocol, update)
            // are read with get*. A missing key throws and stops parsing there: fields assigned
            // before it keep their new values, and later ones keep their old values.
            public void parseConfig(String result) {
                LogUtil.e("SDKConfig", "init ---success");
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String data = object.getString("data");
                    if (code == 1) {
                        LogUtil.e("SDKConfig", "设备信息上传成功:" + data);
                        JSONObject jsonObject = new JSONObject(data);
                        allowSubNum = jsonObject.getInt("allow_sub_num");
                        // 绑定手机号信息
                        bindPhoneConfig = jsonObject.getJSONObject("bind_phone");
                        // 实名认证信息
                        realNameConfig = jsonObject.getJSONObject("real_name");

                        JSONObject service = jsonObject.getJSONObject("service");
                        serviceQq = service.getString("qq");
                        servicePage = service.getString("page");
                        servicePhone = service.getString("phone");
                        // The service.share value is what getBaseUrl returns.
                        baseUrl = service.getString("share");
                        interval = service.getInt("interval");
                        // af_download and qrcode_url are optional; when either is absent, its
                        // previous value is kept.
                        if (service.has("af_download")) {
                            afDownloadUrl = service.getString("af_download");
                        }
                        if (service.has("qrcode_url")) {
                            qrcodeUrl = service.getString("qrcode_url");
                        }


                        JSONObject loginUrl = jsonObject.getJSONObject("oauth_login");
                        qqLoginUrl = loginUrl.getJSONObject("qq").getString("url");
                        weiboLoginUrl = loginUrl.getJSONObject("weibo").getString("url");
                        JSONObject protocol = jsonObject.getJSONObject("protocol");
                        protocolUrl = protocol.getString("url");
                        // 显示更新提示
                        if (!CommonUtil.isEmptyJson(jsonObject.getJSONObject("update").toString())) {
                            ZenvoNoPaySDK.getInstance().showUpdateDialog(jsonObject.getJSONObject("update"));
                        }
                        // A missing or empty init_msg sets the float-ball config to null,
                        // replacing any earlier config.
                        if (jsonObject.has("init_msg")) {
                            JSONObject initMsg = jsonObject.getJSONObject("init_msg");
                            if (initMsg.length() != 0) {
                                FloatBallManager.getInstance().setBallConfig(BallConfig.fromJson(initMsg));
                            }
                            else {
                                FloatBallManager.getInstance().setBallConfig(null);
                            }
                        }
                        else {
                            FloatBallManager.getInstance().setBallConfig(null);
                        }

                        if (jsonObject.has("is_speed")) {
                            setSpeedTest(jsonObject.getBoolean("is_speed"));
                        }

                        if (jsonObject.has("sns")) {
                            JSONObject sns = jsonObject.getJSONObject("sns");
                            snsUrl = sns.getString("url");
                            snsEnabled = sns.getBoolean("enable");
                            snsIcon = sns.getString("icon");
                            snsTitle = sns.getString("title");
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("SDKConfig", "json解析失败");
                }
            }
        });
    }

    /**
     * Sends the token of the first stored user, but only if that user has both a username and a
     * token. It uses 3000 connect and read timeouts, and both failedOnError and parseInfo end by
     * calling callback.onFinish, so initSdk follows in either case.
     */
    public static void fetchPreInit(Activity activity, final PreInitCallback callback) {
        ParamsMap.Builder builder = ParamsMap.builder(ApiHelper.protocol);
        List<UserInfo> infos = UserDao.getInstance(ZenvoNoPaySDK.getApplication()).getAllUserInfo();
        if (infos != null && infos.size() > 0) {
            UserInfo sdkUserInfo = infos.get(0);
            if (sdkUserInfo != null && !TextUtils.isEmpty(sdkUserInfo.getUsername()) && !TextUtils.isEmpty(sdkUserInfo.getToken())) {
                builder.put("_token", sdkUserInfo.getToken());
            }
        }

        ApiHelper.ErrorToastConfig errorConfig = new ApiHelper.ErrorToastConfig();
        errorConfig.setToastEnabled(false);
        errorConfig.setConnectTimeout(3000);
        errorConfig.setReadTimeout(3000);

        ServerApi.preInit(builder.create(), errorConfig, new RequestCallback<String>() {
            @Override
            public void succeedOnResult(String result) {
                parseInfo(result);
            }

            @Override
            public void beginOnNetWork() {
                LogUtil.e("SDKConfig", "preInit----begin");
            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.e("SDKConfig", "preInit----failed");
                callback.onFinish();
            }

            public void parseInfo(String result) {
                LogUtil.e("SDKConfig", "preInit----succeed");
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String data = object.getString("data");
                    if (code == 1) {
                        JSONObject jsonObject = new JSONObject(data);
                        // Only a non-empty domain changes ServerApi's preInit URL; otherwise the
                        // current one remains.
                        if (jsonObject.has("domain")) {
                            String domain = jsonObject.getString("domain");
                            if (!TextUtils.isEmpty(domain)) {
                                LogUtil.e("SDKConfig", "新域名：" + domain);
                                ServerApi.setPreInitUrl(domain);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("SDKConfig", "preInit_failed");
                }
                callback.onFinish();
            }
        });

    }

    /**
     * Fallback values that the getters return while server values are empty; defaultGameTag is
     * read from a string resource when this class is first initialised.
     */
    static class DefaultConfig {
        static String defaultServiceQq = "4000000000";
        static long defaultExpireMillis = 60 * 60 * 24 * 3;
        static String defaultServicePage = "http://m.sdk-vendor.example/service.html";
        static String defaultServicePhone = "4000000000";

        public static boolean defaultSpeedTest = true;
        static String defaultProtocolUrl = "https://m.sdk-vendor-intl.example/agreement";
        static String defaultAboutUrl = "http://m.sdk-vendor.example/about.html";
        static String defaultBaseUrl = "http://m.sdk-vendor.example/";
        static String defaultGameTag = ZenvoNoPaySDK.getString("af_game");

        private static String defaultBindPhoneConfig = "{\"need\":false,\"enforce\":false,\"interval\":2000}";
        private static String defaultRealNameConfig = "{\"need\":false,\"enforce\":false, \"pay_enforce\": false,\"pay_need\": false}";
        private static String defaultQqLoginUrl = "http://passtest.sdk-vendor.example/oauth/login/qq?";
        private static String defaultWeiboLoginUrl = "http://passtest.sdk-vendor.example/oauth/login/weibo?";
    }


}
