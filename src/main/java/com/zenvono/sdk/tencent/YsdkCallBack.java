/*
 * Implements YSDK's user and payment listeners for one activity. It shows the login result as a
 * toast, and for payments it logs the result and shows a toast for flags 3100 and 4001. Wakeup and
 * relation notices are ignored.
 */
package com.zenvono.sdk.tencent;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

public class YsdkCallBack implements UserListener, PayListener {

    private Activity act;

    private static final String TAG = "YsdkCallBack";

    public YsdkCallBack(Activity act) {
        this.act = act;
    }

    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        // The toast shows the whole login result text, whether or not the login succeeded.
        Toast.makeText(act, userLoginRet.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {

    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {

    }

    @Override
    public void OnPayNotify(PayRet payRet) {
        Log.e(TAG, "OnPayNotify: " + payRet.toString());
        // Only the error flag is checked, so payment states and other flags produce no toast.
        switch (payRet.flag) {
            case 3100: /* “获取 paytoken 错误”，paytoken 过期，让用户退出游戏重新登录 */
                Toast.makeText(act, "请先登录", Toast.LENGTH_SHORT).show();
                break;
            case 4001:
                Toast.makeText(act, "用户取消付款", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }
}
