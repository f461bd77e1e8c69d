package com.zenvono.pay.api;

import android.app.Activity;

import com.zenvono.pay.inter.ZenvoNoSDKListener;

/** A login/pay channel that ZenvoNoPaySDK routes through when one is found. */
public interface IDispatcher {
    void init(Activity activity, ZenvoNoSDKListener listener);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, AFParams params);

    void setRoleData(Activity activity, String roleId, String roleName, int roleLevel, String zoneId, String zoneName);

    void changeAccount(Activity activity);
}
