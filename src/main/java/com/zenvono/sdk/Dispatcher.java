/*
 * Implements the dispatcher interface by forwarding init, login, logout, pay and account switching
 * to one TencentSDK instance created with the dispatcher. The activity passed to logout is not
 * forwarded, so the SDK uses the one it saved in init. setRoleData has an empty body.
 */
package com.zenvono.sdk;

import android.app.Activity;

import com.zenvono.pay.api.AFParams;
import com.zenvono.pay.api.IDispatcher;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.sdk.tencent.TencentSDK;

public class Dispatcher implements IDispatcher {

    private static final String TAG = "Dispatcher";

    private TencentSDK mSdk;

    public Dispatcher() {
        mSdk = new TencentSDK();
    }

    @Override
    public void init(Activity act, ZenvoNoSDKListener listener) {
        mSdk.init(act, listener);
    }

    @Override
    public void login(Activity act) {
        mSdk.login(act);
    }

    @Override
    public void logout(Activity act) {
        mSdk.logout();
    }

    @Override
    public void pay(Activity act, AFParams params) {
        mSdk.pay(act, params);
    }

    @Override
    public void setRoleData(Activity activity, String roleId, String roleName, int roleLevel, String zoneId, String zoneName) {

    }

    @Override
    public void changeAccount(Activity activity) {
        mSdk.changeAccount(activity);
    }
}
