/*
 * Configures the network layer that every request in this package goes through. The protocol adds
 * common parameters such as app id, timestamp, device data, SDK version and session token, then
 * signs them into _sign with an MD5 digest. The singleton's constructor registers a router for
 * each public field of Constant.Action, and registerRouterIfAbsent does the same for other
 * actions. Each router resolves its URL through ServerApi.getURL at call time and falls back to
 * the shared default params and config when given null. Every response is logged, and errors
 * become toasts only for an enabled ErrorToastConfig.
 */
package com.zenvono.pay.net;

import android.text.TextUtils;

import com.zenvono.lib.network.MyURLEncoder;
import com.zenvono.lib.network.NetConfig;
import com.zenvono.lib.network.NetHelper;
import com.zenvono.lib.network.NetProtocol;
import com.zenvono.lib.network.NetTask;
import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.router.Router;
import com.zenvono.lib.router.RouterFun;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.NetworkUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.Constant;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.HttpUtil;
import com.zenvono.pay.crypto.Md5Util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.wequick.small.Small;

public class ApiHelper extends NetHelper {
    /**
     * sign depends on create: it reads the _timestamp that create stores, so a map signed without
     * _timestamp throws a NullPointerException at the key step.
     */
    public static final NetProtocol protocol = new NetProtocol() {

        @Override
        public void create(ParamsMap paramsMap) {
            paramsMap.put("_appid", HttpUtil.appId);
            paramsMap.put("_type", "json");
            paramsMap.put("_timestamp", System.currentTimeMillis() + "");
            paramsMap.put("_rid", HttpUtil.retailer);
            paramsMap.put("_sign_type", "md5_16");
            paramsMap.put("_device_id", PhoneUtil.getDevice_Id(ZenvoNoPaySDK.getApplication()));
            paramsMap.put("_imei", PhoneUtil.imei);

            paramsMap.put("_os", "0");
            paramsMap.put("_app_version", PhoneUtil.app_version);
            paramsMap.put("_version", getSdkVersion());
            String token = null;
            // The token comes from the current user, if any; with no user or an empty token no
            // _token is added, and a _token the caller already put in is kept rather than
            // replaced.
            UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
            if (userInfo != null) {
                token = ZenvoNoPaySDK.getInstance().getUserInfo().getToken();
            }
            if (!paramsMap.containsKey("_token") && !TextUtils.isEmpty(token)) {
                paramsMap.put("_token", token);
            }
        }

        @Override
        public void sign(ParamsMap paramsMap) {
            // Sorted, URL-encoded params joined as k=v&, then key=md5(appkey + timestamp), hashed again
            ArrayList<String> keys = new ArrayList<String>(paramsMap.keySet());
            // String.compareTo order puts uppercase before '_' and '_' before lowercase, so for
            // example _appid sorts ahead of amount.
            Collections.sort(keys);
            // A LinkedHashMap keeps the sorted order while it collects the encoded pairs.
            Map<String, Object> map = new LinkedHashMap<String, Object>();

            try {
                for (String key : keys) {
                    Object value = paramsMap.get(key);
                    // Null values are signed and sent as empty strings, so a null value under key
                    // x contributes x= to the signed text.
                    if (value == null) {
                        value = "";
                    }
                    // Keys and values are both encoded first, so the signed text and the map that
                    // is sent use the same encoded strings.
                    String encodedKey = MyURLEncoder.encode(key, "utf-8");
                    String encodedValue = MyURLEncoder.encode(String.valueOf(value), "utf-8");
                    map.put(encodedKey, encodedValue);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // paramsMap is replaced wholesale by the encoded pairs; the string below is built by
            // iterating paramsMap, so its order is whatever order ParamsMap iterates in.
            paramsMap.clear();
            paramsMap.putAll(map);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : paramsMap.entrySet()) {
                sb.append(e.getKey());
                sb.append("=");
                sb.append(e.getValue());
                sb.append("&");
            }
            // The key part ties the signature to the app key and this request's timestamp;
            // _timestamp went through URL encoding above, but its digits come out unchanged.
            sb.append("key").append("=").append(Md5Util.md5(HttpUtil.appkey + paramsMap.get("_timestamp").toString()));
            // The outer digest is lower-cased and stored only after the loop, so the new _sign is
            // not part of the text it signs.
            String signValue = Md5Util.md5(sb.toString()).toLowerCase();
            paramsMap.put("_sign", signValue);
        }
    };

    /**
     * Reports Small's bundle version for this package name, or 426 when no version is registered
     * for it.
     */
    private static int getSdkVersion() {
        Integer version = (Integer) Small.getBundleVersions().get("com.zenvono.sdk.tencent");
        return version == null ? 426 : version;
    }

    /**
     * Used for routed calls that pass no config; as an ErrorToastConfig it has toasts on, so such
     * calls show error toasts.
     */
    private static final NetConfig defaultConfig = new ErrorToastConfig();
    /**
     * One params map is shared by every routed call that passes null args.
     */
    private static final ParamsMap defaultParams = ParamsMap.builder(protocol).create();
    /**
     * Declared after the two defaults, so Java's textual static initialization sets them before
     * this constructor registers routers.
     */
    private static ApiHelper instance = new ApiHelper();
    private ApiHelper() {
        // getFields returns only public fields. Each one is read as a static value and cast to
        // String, so a non-static or non-String public field throws. Because the try wraps the
        // whole loop, that also stops registration of the remaining actions.
        Field[] fields = Constant.Action.class.getFields();
        try {
            for (Field field : fields) {
                String action = (String) field.get(null);
                Router router = new Router(action, new RouterFun() {
                    @Override
                    public boolean preCall(String action, ParamsMap args, NetConfig config) {
                        return true;
                    }

                    @Override
                    public NetTask call(String action, ParamsMap args, NetConfig config, RequestCallback<?> callback) {
                        // The URL is resolved on each call, so a base URL set later through
                        // ServerApi.setPreInitUrl applies to all later requests.
                        String url = ServerApi.getURL(action);
                        if (args == null) {
                            args = defaultParams;
                        }
                        if (config == null) {
                            config = defaultConfig;
                        }
                        return new NetTask(url, args, callback, config);
                    }
                });
                Router.registerRouter(router);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The interceptor and error listener sit outside the try, so they are registered even if
        // router registration failed.
        registerInterceptor(new LogInterceptor());
        registerErrorListener(new ToastErrorListener());
    }

    /**
     * Adds the same default-routing router for an action that Constant.Action does not cover; an
     * action that already has a router is left untouched, so repeated calls register nothing more.
     */
    public static void registerRouterIfAbsent(String action) {
        if (Router.findRouter(action) == null) {
            Router router = new Router(action, new RouterFun() {
                @Override
                public boolean preCall(String action, ParamsMap args, NetConfig config) {
                    return true;
                }

                @Override
                public NetTask call(String action, ParamsMap args, NetConfig config, RequestCallback<?> callback) {
                    String url = ServerApi.getURL(action);
                    if (args == null) {
                        args = defaultParams;
                    }
                    if (config == null) {
                        config = defaultConfig;
                    }
                    return new NetTask(url, args, callback, config);
                }
            });
            Router.registerRouter(router);
        }
    }

    /**
     * Package-private, so only code in this package, such as ServerApi, sends requests through the
     * singleton.
     */
    static ApiHelper getInstance() {
        return instance;
    }

    @Override
    protected boolean checkNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(ZenvoNoPaySDK.getApplication());
    }

    /**
     * Logs the URL and raw result of every request and returns the result unchanged, so it
     * observes responses without altering them.
     */
    private class LogInterceptor implements Interceptor {

        @Override
        public String OnResult(NetTask netTask, String result) {
            LogUtil.e("NetCore", "Request url: " + netTask.url + " Request result: " + result);
            return result;
        }
    }

    private class ToastErrorListener implements OnErrorListener {
        @Override
        public void onError(NetTask task, int errorCode, String errorMessage) {
            NetConfig config = task.config;
            // Stays silent unless the task's config is an ErrorToastConfig with toasts on; a plain
            // NetConfig never produces a toast.
            if (config instanceof ErrorToastConfig && ((ErrorToastConfig) config).isToastEnabled()) {
                if (errorCode == NET_ERROR) {
                    ToastUtil.toastShort(ZenvoNoPaySDK.getApplication(), ZenvoNoPaySDK.getString("net_link_error"));
                } else if (errorCode == NET_NOT_AVAILABLE) {
                    ToastUtil.toastShort(ZenvoNoPaySDK.getApplication(), ZenvoNoPaySDK.getString("net_exception"));
                } else if (errorCode == HttpURLConnection.HTTP_OK) {
                    ToastUtil.toastShort(ZenvoNoPaySDK.getApplication(), ZenvoNoPaySDK.getString("get_data_failure"));
                } else {
                    // Any other code is shown in front of the message; for example 500 gives
                    // "500:" followed by the server-exception text.
                    ToastUtil.toastShort(ZenvoNoPaySDK.getApplication(), errorCode + ":" + ZenvoNoPaySDK.getString("server_exception"));
                }
            }
        }
    }

    /**
     * The setter returns the config itself for chaining; for example, new
     * ErrorToastConfig().setToastEnabled(false) gives a request whose errors show no toast.
     */
    public static class ErrorToastConfig extends NetConfig {
        private boolean toastEnabled = true;

        public boolean isToastEnabled() {
            return toastEnabled;
        }

        public ErrorToastConfig setToastEnabled(boolean toastEnabled) {
            this.toastEnabled = toastEnabled;
            return this;
        }
    }

    @Override
    public Disposable sendRequest(String action, ParamsMap params, NetConfig config, RequestCallback<?> callback) {
        return super.sendRequest(action, params, config, callback);
    }
}
