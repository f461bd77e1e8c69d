/*
 * Turns a raw JSON reply into callbacks: succeedOnResult hands it to handleResponse, which reads
 * code, msg and data and branches on code. Codes 101, 102 and 110 show a freeze, session-timeout
 * or real-name dialog when an activity is available, then report failure. Code 100 reports a
 * server error, code 1 passes data to onBusinessResult, and any other code passes msg there
 * instead.
 */
package com.zenvono.pay.net;

import android.app.Activity;
import android.content.Context;

import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.RealNameDialog;

import org.json.JSONObject;

public abstract class BaseRequestCallback implements RequestCallback<String> {

    /**
     * Simple name of the runtime subclass, used as the log tag.
     */
    public final String tag = getClass().getSimpleName();
    private Context context;

    @Override
    public void succeedOnResult(String result) {
        handleResponse(result);
    }

    public BaseRequestCallback(Context context) {
        this.context = context;
    }

    @Override
    public abstract void failedOnError(int errorCode, String errorMsg);

    public void handleResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // getInt and getString throw when a key is missing and the catch reports code 0; all
            // three keys are read before branching, so even a code 1 reply must carry msg.
            int status = object.getInt("code");
            String msg = object.getString("msg");
            String data = object.getString("data");

            if (status == 101) {
                Activity activity = ZenvoNoPaySDK.getInstance().getGameActivity();
                NoticeDialog accountFreezeDialog = new NoticeDialog(activity, com.zenvono.pay.utils.ResourceUtil.getString(activity, "account_freeze"));
                // The dialog appears only for an existing activity that is not finishing; the
                // failure callback runs either way.
                if (activity != null && !activity.isFinishing()) {
                    accountFreezeDialog.show();
                }
                failedOnError(status, ZenvoNoPaySDK.getString("af_account_frost"));
            } else if (status == 102) {
                // Session timeout is only reported when the server token still matches the local one
                if (!isTokenChanged(data)) {
                    Activity activity = ZenvoNoPaySDK.getInstance().getGameActivity();
                    NoticeDialog sessionTimeOutDialog = new NoticeDialog(activity, com.zenvono.pay.utils.ResourceUtil.getString(activity, "session_time_out"));
                    if (activity != null && !activity.isFinishing()) {
                        sessionTimeOutDialog.show();
                    }
                    failedOnError(status, ZenvoNoPaySDK.getString("af_session_out_data"));
                }
            } else if (status == 110) {
                RealNameDialog realNameDialog = new RealNameDialog(context, true, false);
                // context must be an Activity here; any other Context makes the cast throw, and
                // the catch reports that as code 0 with the JSON-error text.
                Activity activity = (Activity)context;
                if (activity != null && !activity.isFinishing()) {
                    realNameDialog.show();
                }
                failedOnError(status,  ZenvoNoPaySDK.getString("pay_fail_real_name_tip"));
            } else if (status == 100) {
                failedOnError(status, ZenvoNoPaySDK.getString("af_net_server_error"));
            } else if (status == 1) {
                onBusinessResult(status, data);
            } else {
                // For these codes the second argument is the message text; the data payload is
                // passed only for code 1.
                onBusinessResult(status, msg);
            }
        } catch (Exception e) {
            // Exceptions thrown by the subclass callbacks also land here and become
            // failedOnError(0, ...).
            e.printStackTrace();
            failedOnError(0, ZenvoNoPaySDK.getString("af_json_error"));
        }
    }

    /**
     * Returns true only when a user is stored and the returned _token differs; for example, local
     * abc against returned abd gives true, and then handleResponse calls neither callback. With no
     * stored user it returns false, so the timeout path runs.
     */
    private boolean isTokenChanged(String data) throws Exception {
        JSONObject dataJson = new JSONObject(data);
        String newToken = dataJson.getString("_token");
        LogUtil.e(tag, "code=102,返回的token：" + newToken);
        return ZenvoNoPaySDK.getInstance().getUserInfo() != null
                && !newToken.equals(ZenvoNoPaySDK.getInstance().getUserInfo().getToken());
    }

    public abstract void onBusinessResult(int code, String data);
}
