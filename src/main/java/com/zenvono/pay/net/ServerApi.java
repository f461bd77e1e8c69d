/*
 * Gives each server endpoint a static method that forwards a fixed action path, along with the
 * caller's params, config and callback, to the ApiHelper singleton. getURL turns an action into a
 * full URL: the pre-init base wins whenever CommonUtil.isNotEmpty accepts it, and otherwise the
 * debug flag picks the test or production host. The base is one static field shared by every
 * request, so setting it redirects all later routed requests.
 */
package com.zenvono.pay.net;

import com.zenvono.lib.network.NetConfig;
import com.zenvono.lib.network.NetHelper;
import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.utils.CommonUtil;

public class ServerApi {

    /**
     * Log tag for the line getURL writes when it uses the pre-init base.
     */
    public static final String TAG = "ServerApi";
    /**
     * Stays null until setPreInitUrl is called; getURL uses the fixed hosts while this value is
     * rejected as empty.
     */
    private static String preInitUrl;

    public static String getPreInitUrl() {
        return preInitUrl;
    }

    /**
     * Stored exactly as given, with no checks or trimming, and later joined directly in front of
     * each action.
     */
    public static void setPreInitUrl(String preInitUrl) {
        ServerApi.preInitUrl = preInitUrl;
    }

    /**
     * Each action string is both the router key and the URL suffix, because the routers in
     * ApiHelper pass the same action to getURL.
     */
    public static void initSDK(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/app/initialize", paramsMap, config, callback);
    }

    public static void register(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/register", paramsMap, config, callback);
    }

    public static void getPhoneRegisterSms(ParamsMap paramsMap, NetConfig config,
                                           RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/mobile/sms_login", paramsMap, config, callback);
    }

    public static void getPhoneCodeLogin(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/mobile/login", paramsMap, config, callback);
    }

    public static void generateUsername(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/username", paramsMap, config, callback);
    }

    /**
     * Password login; loginToken below uses a separate token login path.
     */
    public static void login(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/login", paramsMap, config, callback);
    }

    public static void smsToken(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/onekey/sms_token", paramsMap, config, callback);
    }

    public static void loginOneKey(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/onekey/login", paramsMap, config, callback);
    }

    public static void loginToken(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/token/login", paramsMap, config, callback);
    }

    public static void bindPhoneSms(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/sms_bind_phone", paramsMap, config, callback);
    }

    public static void phoneBind(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/bind_phone", paramsMap, config, callback);
    }

    public static void unbindPhoneSms(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/sms_unbind_phone", paramsMap, config, callback);
    }

    public static void phoneUnBind(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/unbind_phone", paramsMap, config, callback);
    }

    public static void resetOldPwd(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/by_oldpassword_reset", paramsMap, config, callback);
    }

    public static void userResetPwdSms(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/sms_phone_reset_password", paramsMap, config, callback);
    }

    public static void getUserBalance(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/balance", paramsMap, config, callback);
    }

    /**
     * Paths under msa and api share one base URL, because getURL only prefixes the action and adds
     * no host choice per path.
     */
    public static void getNotices(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4/notices", paramsMap, config, callback);
    }

    /**
     * This is the only method here that returns the Disposable from sendRequest, so callers can
     * keep a handle on the heartbeat request; all the other methods discard it.
     */
    public static NetHelper.Disposable heartbeat(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        return ApiHelper.getInstance().sendRequest("msa/v4/app/heartbeat", paramsMap, config, callback);
    }

    public static void accountResetCode(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/user/sms_reset_password", paramsMap, config, callback);
    }

    public static void accountResetPwd(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/user/reset_password", paramsMap, config, callback);
    }

    public static void userResetPwd(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/phone_reset_password", paramsMap, config, callback);
    }

    public static void logout(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/app/logout", paramsMap, config, callback);
    }

    public static void getMessages(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4/messages", paramsMap, config, callback);
    }

    /**
     * Uses the v4 message read path; markMsgRead below uses the v4.2 one.
     */
    public static void setMessageRead(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4/message/read", paramsMap, config, callback);
    }

    public static void getCoupons(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4/coupons", paramsMap, config, callback);
    }

    public static void getRechargeList(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/recharge", paramsMap, config, callback);
    }

    public static void getPayList(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/consume", paramsMap, config, callback);
    }

    public static void userAttest(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/attest", paramsMap, config, callback);
    }

    public static void userSubList(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user_sub/list", paramsMap, config, callback);
    }

    public static void newUserSub(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user_sub/new", paramsMap, config, callback);
    }

    /**
     * Uses the same action path as loginToken, so the two calls reach one endpoint through one
     * router.
     */
    public static void loginSub(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/account/token/login", paramsMap, config, callback);
    }

    public static void reportRole(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/report_role", paramsMap, config, callback);
    }

    /**
     * Differs from getPayOrder only by the f segment in its path.
     */
    public static void getRechargeOrder(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/pay/order/f/new", paramsMap, config, callback);
    }

    public static void getPayOrder(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/pay/order/new", paramsMap, config, callback);
    }

    /**
     * Fixed-path form; the overload below lets the caller choose the action.
     */
    public static void getWeiXinPay(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/pay/nowpay_wechat/request", paramsMap, config, callback);
    }

    public static void getWeiXinPay(String action, ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        // A null action falls back to the same path as the fixed form, and any other string is
        // used as given as the action key.
        if (action == null) {
            action = "api/pay/nowpay_wechat/request";
        }
        ApiHelper.getInstance().sendRequest(action, paramsMap, config, callback);
    }

    /**
     * Unlike getWeiXinPay, getAliPay and getUnionPay have no overload that takes an action, so
     * their paths cannot be changed by callers.
     */
    public static void getAliPay(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/pay/alipay/request", paramsMap, config, callback);
    }

    public static void getUnionPay(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/pay/unionpay/request", paramsMap, config, callback);
    }

    public static void getGameList(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4/recommend_game_list", paramsMap, config, callback);
    }

    public static void getAFPay(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/pay/f/request", paramsMap, config, callback);
    }

    public static void getGifts(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4/gifts", paramsMap, config, callback);
    }

    public static void drawGift(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4/get_gift", paramsMap, config, callback);
    }

    public static void markMsgRead(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4.2/message/read", paramsMap, config, callback);
    }

    /**
     * The v4.2 form of the messages path that getMessages calls under v4.
     */
    public static void deleteMsg(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("msa/v4.2/messages", paramsMap, config, callback);
    }

    public static void loginRecord(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/login_list", paramsMap, config, callback);
    }

    public static void getOnEvent(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/user/event", paramsMap, config, callback);
    }

    /**
     * The reply is not used here to set preInitUrl, which changes only through setPreInitUrl.
     */
    public static void preInit(ParamsMap paramsMap, NetConfig config, RequestCallback<?> callback) {
        ApiHelper.getInstance().sendRequest("api/app/preinit", paramsMap, config, callback);
    }

    /**
     * Joins base and action with no separator, so base P plus api/app/logout gives P followed
     * directly by api/app/logout; the base must end with a slash to form a valid URL.
     */
    public static String getURL(String action) {
        String url = null;
        if (CommonUtil.isNotEmpty(preInitUrl)) {
            LogUtil.e(TAG, "请求的api：" + preInitUrl + action);
            url = preInitUrl + action;
        } else {
            // Debug mode picks the test host and any other mode picks the production host; both
            // fixed hosts already end with a slash.
            if (ZenvoNoPaySDK.isDebugMode()) {
                url = "https://sdk-test.example/" + action;
            } else {
                url = "https://sdk.example/" + action;
            }
        }
        // Never null, since every branch assigns a URL.
        return url;

    }
}
