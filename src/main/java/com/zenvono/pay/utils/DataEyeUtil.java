package com.zenvono.pay.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;

/** DataEye ad tracking; every call is skipped when no DataEye app id is set and never throws. */
public class DataEyeUtil {

    public static void initDataEye(Activity activity) {
        if (TextUtils.isEmpty(HttpUtil.dataEyeAppId)) {
            return;
        }
        try {
            DCTrackingAgent.initWithAppIdAndChannelId(activity, HttpUtil.dataEyeAppId,
                    ZenvoNoPaySDK.DATA_EYE_CHANNEL + HttpUtil.retailer);
        } catch (Exception e) {
            LogUtil.e("DataEyeUtil", e);
        }
    }

    public static void statsicsLoginOrRegister(UserInfo userInfo) {
        if (TextUtils.isEmpty(HttpUtil.dataEyeAppId) || userInfo == null) {
            return;
        }
        try {
            DCTrackingPoint.login(statsicsUid(userInfo));
        } catch (Exception e) {
            LogUtil.e("DataEyeUtil", e);
        }
    }

    /** The account id DataEye counts under: the uid, or "" without a user. */
    public static String statsicsUid(UserInfo userInfo) {
        return userInfo == null || userInfo.getId() == null ? "" : userInfo.getId();
    }

    public static void statisticsWeiXinPay(OrderInfo orderInfo) {
        if (TextUtils.isEmpty(HttpUtil.dataEyeAppId) || orderInfo == null) {
            return;
        }
        try {
            DCTrackingPoint.paymentSuccess(statsicsUid(ZenvoNoPaySDK.getInstance().getUserInfo()),
                    orderInfo.getGenerateOrderId(), Double.parseDouble(orderInfo.getPayAmount()), "CNY", "Wechat");
        } catch (Exception e) {
            LogUtil.e("DataEyeUtil", e);
        }
    }
}
