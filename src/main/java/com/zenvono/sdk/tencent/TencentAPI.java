/*
 * Sends the game server's login and payment requests through the network helper, using a shared
 * protocol that fills in common fields and signs each parameter map. The constructor runs once for
 * the static singleton. It reads each public field of Action as a route name and registers a
 * router that turns the action into a URL and a NetTask, then adds a logging interceptor and an
 * error logger. The static AFLoginQuery and PayRequest methods send through that singleton.
 */
package com.zenvono.sdk.tencent;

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
import com.zenvono.lib.utils.MD5Util;
import com.zenvono.lib.utils.NetworkUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class TencentAPI extends NetHelper {

    private static final String TAG = "TencentAPI";

    /**
     * Protocol used by maps built from it: create adds the common fields, and sign replaces the
     * map's contents with their encoded form plus a digest.
     */
    public static final NetProtocol NP = new NetProtocol() {
        @Override
        public void create(ParamsMap params) {
            params.put("_appid", HttpUtil.appId);
            params.put("_type", "json");
            params.put("_timestamp", System.currentTimeMillis() + "");
            params.put("_rid", HttpUtil.retailer);
            params.put("_sign_type", "md5");
            params.put("_device_id", PhoneUtil.imei);
            params.put("_imei", PhoneUtil.imei);
            params.put("_os", "0");
            // The stored user's token is added only when the caller has not already supplied
            // _token and the token is non-empty, so a token the caller passes in is never
            // overwritten.
            String token = null;
            UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
            if (userInfo != null) {
                token = ZenvoNoPaySDK.getInstance().getUserInfo().getToken();
            }
            if (!params.containsKey("_token") && !TextUtils.isEmpty(token)) {
                params.put("_token", token);
            }
        }

        @Override
        public void sign(ParamsMap params) {
            // Keys are sorted so the signature does not depend on insertion order; a null value is
            // signed as an empty string.
            ArrayList keys = new ArrayList(params.keySet());
            Collections.sort(keys);
            Map<String, Object> newParams = new LinkedHashMap();
            try {
                Iterator keyIterator = keys.iterator();

                while (keyIterator.hasNext()) {
                    String key = (String) keyIterator.next();
                    Object value = params.get(key);
                    if (value == null) {
                        value = "";
                    }
                    // Keys and values are URL-encoded as UTF-8, so after signing the map holds
                    // encoded text in place of the original objects.
                    newParams.put(MyURLEncoder.encode(key, "utf-8"), MyURLEncoder.encode(String.valueOf(value), "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            params.clear();
            params.putAll(newParams);
            // Builds key=value& for each entry in the map's iteration order, then appends key= and
            // the app key; for example, entries a=1 and b=2 give a=1&b=2&key= followed by the app
            // key. The lowercase MD5 of that text is stored as _sign after the text is built, so
            // _sign is never part of its own input.
            StringBuilder sb = new StringBuilder();
            Iterator it = params.entrySet().iterator();

            while(it.hasNext()) {
                Entry entry = (Entry)it.next();
                sb.append((String)entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }

            sb.append("key");
            sb.append("=");
            sb.append(HttpUtil.appkey);
            params.put("_sign", MD5Util.getMD5(sb.toString()).toLowerCase());
        }
    };

    /**
     * Fallbacks used by each route when the caller passes a null config or null params.
     */
    private static final NetConfig DEFAULT_CONFIG = new NetConfig();
    private static final ParamsMap DEFAULT_PARAMS = ParamsMap.builder(NP).create();

    private class LogInterceptor implements Interceptor {
        @Override
        public String OnResult(NetTask task, String result) {
            LogUtil.e(TAG, "Request url: " + task.url + " Request result: " + result);
            return result;
        }
    }

    private class ErrorListener implements OnErrorListener {
        @Override
        public void onError(NetTask task, int errorCode, String errorMessage) {
            LogUtil.e(TAG, "request error, code:" + errorCode + " message:" + errorMessage);
        }
    }

    /**
     * Created eagerly when the class loads, which runs the route registration in the constructor.
     */
    private static TencentAPI sTencentAPI = new TencentAPI();

    @Override
    protected boolean checkNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(ZenvoNoPaySDK.getApplication());
    }

    static TencentAPI getTencentAPI() {
        return sTencentAPI;
    }

    private TencentAPI() {
        // Each public field of Action must be a static String, which field.get(null) reads as the
        // route name; any exception stops registration of the remaining fields and is only
        // printed.
        Field[] fields = Action.class.getFields();

        try {
            for (int i = 0; i < fields.length; ++i) {
                Field field = fields[i];
                String actionName = (String) field.get(null);
                Router.registerRouter(new Router(actionName, new RouterFun() {
                    @Override
                    public boolean preCall(String action, ParamsMap params, NetConfig config) {
                        return true;
                    }

                    @Override
                    public NetTask call(String action, ParamsMap params, NetConfig config, RequestCallback<?> callback) {
                        // The URL comes from the action path, and preCall above lets every call
                        // through.
                        String url = ServerApi.getURL(action);
                        if (params == null) {
                            params = DEFAULT_PARAMS;
                        }

                        if (config == null) {
                            config = DEFAULT_CONFIG;
                        }

                        return new NetTask(url, params, callback, config);
                    }
                }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerInterceptor(new LogInterceptor());
        registerErrorListener(new ErrorListener());
    }

    /**
     * Sends to the login route; null params or config fall back to the defaults inside the route.
     */
    public static void AFLoginQuery(ParamsMap params, NetConfig config, RequestCallback<?> callback) {
        getTencentAPI().sendRequest(Action.LOGIN_ACTION, params, config, callback);
    }
    public static void PayRequest(ParamsMap params, NetConfig config, RequestCallback<?> callback) {
        getTencentAPI().sendRequest(Action.PAY_ACTION, params, config, callback);
    }


    public static class Action {
        public static final String LOGIN_ACTION = "api/account/oauth/login";
        public static final String PAY_ACTION = "api/pay/yingyongbao/request";
    }

}
