package com.zenvono.pay;

import android.app.Activity;

import com.zenvono.lib.network.NetConfig;
import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.ServerApi;

public class ZenvoNoSDK {

    /**
     * The SDK side of a logout the channel has already confirmed: tells the server and marks the user
     * offline. It does not go back through the dispatcher, and the caller reports onLogout itself.
     */
    public static void Logout(Activity activity) {
        ServerApi.logout(ParamsMap.builder(ApiHelper.protocol).create(), new NetConfig(), new RequestCallback<String>() {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void succeedOnResult(String result) {
                LogUtil.i("ZenvoNoSDK", "logout:" + result);
            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.e("ZenvoNoSDK", "logout failed:" + code + "," + msg);
            }
        });
        UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.setStatus(0);
            UserDao.getInstance(activity).userOffline(userInfo.getId());
        }
    }
}
