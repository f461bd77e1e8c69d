/*
 * Bridges the game SDK interface to Tencent's YSDK. init reports success at once, starts YSDK and
 * hooks its user listener and the activity lifecycle; login shows a QQ or WeChat chooser; pay
 * converts the amount with a configured ratio and starts a YSDK recharge. YSDK then calls back
 * mUserListener, which exchanges the open id with the game server for a user record, and
 * mPayListener, which asks the server to deliver the order. The login result and the order id are
 * kept in fields between these calls, so a login must succeed before a payment's delivery step
 * runs.
 */
package com.zenvono.sdk.tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.api.AFParams;
import com.zenvono.pay.api.ActivityLifecycleDefault;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.DataEyeUtil;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.wequick.small.Small;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentSDK {

    private static final String TAG = "TencentSDK";
    /**
     * Game-side listener that receives every result; it is set in init, so init must run before
     * the other methods.
     */
    private ZenvoNoSDKListener mListener;
    /**
     * Activity saved in init, used by logout, token-expiry handling and the user database.
     */
    private Activity act;
    private Dialog mLoginDialog;
    /**
     * Last successful login result; the delivery request after a payment reads its open id, tokens
     * and pf values.
     */
    private UserLoginRet mUserLoginRet;
    /**
     * Order id of the latest pay call, reported back in the pay results; a second pay call before
     * the first result arrives overwrites it.
     */
    private String mOrderId;

    public void init(Activity act, ZenvoNoSDKListener listener) {
        this.act = act;
        this.mListener = listener;
        // 直接通知初始化成功
        listener.onInitSuccess();
        // ysdk初始化
        YSDKApi.onCreate(act);
        // Hands the launching intent to YSDK; later intents are passed along by the lifecycle
        // hook.
        YSDKApi.handleIntent(act.getIntent());
        YSDKApi.setUserListener(mUserListener);
        // Registered after YSDK's onCreate, so the forwarded lifecycle events reach a YSDK that
        // has already started.
        setActivityLifeCycleCallback(act);
    }

    public void login(Activity act) {
        // The chooser dialog is built once and reused on later calls.
        if (mLoginDialog != null) {
            mLoginDialog.show();
        } else {
            View layout = View.inflate(act, R.layout.login_dialog, null);

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.wechat_login) {
                        YSDKApi.login(ePlatform.WX);
                    } else if (id == R.id.qq_login) {
                        YSDKApi.login(ePlatform.QQ);
                    }
                    // A click on either button closes the chooser; the login result arrives later
                    // through mUserListener.
                    mLoginDialog.dismiss();
                }
            };
            layout.findViewById(R.id.wechat_login).setOnClickListener(clickListener);
            layout.findViewById(R.id.qq_login).setOnClickListener(clickListener);

            Dialog dialog = new Dialog(act);
            dialog.setContentView(layout);
            dialog.show();

            // Clears the window background so only the layout's own drawing shows.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            mLoginDialog = dialog;
        }
    }

    public void pay(Activity act, AFParams params) {
        mOrderId = params.get("order_id");
        // pay_amount must parse as a number; a missing or malformed value makes Float.valueOf
        // throw.
        float price = Float.valueOf(params.get("pay_amount"));
        // 未配置比例时默认为10
        Float ratio = getPayRatio(act);
        if (ratio == null) {
            ratio = 10F;
        }
        // Converts the amount to recharge units: pay_amount 6 with ratio 10 gives 60, and 0.99
        // with ratio 10 gives 9.9, which rounds to 10.
        price *= ratio;
        YSDKApi.recharge("1", String.valueOf(Math.round(price)), false, null, "", mPayListener);
    }

    public void logout() {
        int theme;
        // Picks the newest built-in dialog theme the device supports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            theme = android.R.style.Theme_Holo_Dialog;
        } else {
            theme = android.R.style.Theme_Dialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act, theme);
        builder.setMessage("是否退出游戏？                  ")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming logs out through the SDK and then tells the game listener;
                        // cancelling only closes the dialog.
                        ZenvoNoSDK.Logout(act);
                        mListener.onLogout();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        dialog.show();
    }

    // 登录回调
    private UserListener mUserListener = new UserListener() {
        @Override
        public void OnLoginNotify(final UserLoginRet userLoginRet) {
            // Only flag 0 with a platform other than 7 counts as success; platform 1 maps to the
            // yyb_qq account type and every other platform to yyb_weixin.
            if (userLoginRet.flag == 0 && userLoginRet.platform != 7) {
                // 登录成功
                mUserLoginRet = userLoginRet;
                String type = userLoginRet.platform == 1 ? "yyb_qq":"yyb_weixin";
                queryAFUserData(userLoginRet.open_id, type);
            } else {
                // Any other result reports a login failure with an empty message.
                mListener.onLoginFailure("");
            }
            // The raw result is logged after handling, for both success and failure.
            LogUtil.e(TAG, userLoginRet.toString());
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            LogUtil.e(TAG, wakeupRet.toString());
        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            LogUtil.e(TAG, userRelationRet.toString());
        }
    };

    // 支付回调
    private PayListener mPayListener = new PayListener() {
        @Override
        public void OnPayNotify(PayRet payRet) {
            //支付流程结束
            if (payRet.ret == 0) {
                // 支付流程调通，至于是成功还是失败还是取消，根据返回的 payState
                switch (payRet.payState) {
                    // In state 0 the server is asked to deliver the order, using the saved login
                    // credentials and the amount YSDK reports. The game hears success only if the
                    // response has data.result set to true.
                    case 0:
                        // 发货
                        ParamsMap.Builder builder = ParamsMap.builder(TencentAPI.NP);
                        builder.put("order_id", mOrderId);
                        // The account type is qq for platform 1 and wx otherwise, matching the
                        // mapping used at login.
                        builder.put("accout_type", mUserLoginRet.platform == 1 ? "qq": "wx");
                        builder.put("openid", mUserLoginRet.open_id);
                        builder.put("openkey", mUserLoginRet.getAccessToken());
                        builder.put("paytoken", mUserLoginRet.getPayToken());
                        builder.put("pf", mUserLoginRet.pf);
                        builder.put("pfkey", mUserLoginRet.pf_key);
                        builder.put("amt", payRet.realSaveNum);
                        // Tracking errors are caught and ignored so they cannot stop the delivery
                        // request.
                        try {
                            DCTrackingPoint.paymentSuccess(DataEyeUtil.statsicsUid(ZenvoNoPaySDK.getInstance().getUserInfo()), mOrderId, payRet.realSaveNum / 10, "CNY", "Wechat");
                        } catch (Exception ignored) {
                        }
                        TencentAPI.PayRequest(builder.create(), null, new RequestCallback<String>() {
                            @Override
                            public void beginOnNetWork() {

                            }

                            @Override
                            public void failedOnError(int errorCode, String errorString) {
                                mListener.onPayFailure(errorString);
                            }

                            @Override
                            public void succeedOnResult(String resultData) {
                                // A parse error, a missing data object or a false result all fall
                                // through to a failure with an empty message.
                                try {
                                    JSONObject jsonObject = new JSONObject(resultData);
                                    boolean result = jsonObject.getJSONObject("data").getBoolean("result");
                                    if (result) {
                                        mListener.onPaySuccess(mOrderId);
                                        return ;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                mListener.onPayFailure("");
                            }
                        });
                        break;
                    case 1:
                        // 取消
                        mListener.onPayCancel();
                        break;
                    case 2:
                        // State 2 reports a failure that carries the order id as its message.
                        mListener.onPayFailure(mOrderId);
                        break;
                    case -1:
                        // 正在处理
                        mListener.onPayUnderway(mOrderId);
                        break;
                    default:
                        break;
                }
            } else {
                // 支付流程出错
                switch (payRet.flag) {
                    case 3100: /* “获取 paytoken 错误”，paytoken 过期，让用户退出游戏重新登录 */
                        ToastUtil.toastShort(act, "token过期，请重新登录");
                        changeAccount(act);
                        break;
                    case 4001:
                        // 平台返回用户取消支付。
                        mListener.onPayCancel();
                        break;
                    // Any error flag other than 3100 and 4001 is reported as a failure carrying
                    // the order id.
                    default:
                        mListener.onPayFailure(mOrderId);
                        break;
                }
            }
        }
    };

    /**
     * Only notifies the game listener; YSDK itself is not called here.
     */
    public void changeAccount(Activity activity) {
        mListener.onChangeUser();
    }

    /**
     * Reads ysdkconf.ini from assets line by line, skips lines that start with ';', and returns
     * the first PAYMENT_RATIO value, so a line PAYMENT_RATIO = 10 yields 10. A missing file, a
     * missing key or an unparsable number gives null, which pay turns into 10.
     */
    private Float getPayRatio(Activity act) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(act.getAssets().open("ysdkconf.ini")))) {
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith(";")) {
                    String[] keyValue = line.split("=");
                    // Lines with no '=' or with more than one are skipped, because split must give
                    // exactly two parts.
                    if (keyValue.length == 2) {
                        if (keyValue[0].trim().equals("PAYMENT_RATIO")) {
                            return Float.valueOf(keyValue[1].trim());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void queryAFUserData(String openId, String type) {
        // forced is always sent as 1 along with the open id and the platform type; the common
        // fields and the signature come from the protocol.
        ParamsMap params = ParamsMap.builder(TencentAPI.NP)
                .put("openid", openId)
                .put("type", type)
                .put("forced", 1)
                .create();
        TencentAPI.AFLoginQuery(params, null, new RequestCallback<String>() {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void failedOnError(int errorCode, String errorString) {
                mListener.onLoginFailure(errorString);
            }

            @Override
            public void succeedOnResult(String resultData) {
                try {
                    JSONObject jsonObj = new JSONObject(resultData);
                    int code = jsonObj.getInt("code");
                    // Only code 1 with data that parses into a UserInfo counts as success; the
                    // user is then stored in memory and in the local database before the game is
                    // told.
                    if (code == 1) {
                        String data = jsonObj.getString("data");

                        UserInfo userinfo = UserInfo.newUserInfoWithData(data);
                        if (userinfo != null) {
                            LogUtil.e(TAG, "User info:" + userinfo.toString());
                            ZenvoNoPaySDK.getInstance().setUserInfo(userinfo);
                            UserDao.getInstance(act).insertUser(userinfo);
                            mListener.onLoginSuccess(userinfo.getOpenId(), userinfo.getToken());
                            LogUtil.e(TAG, "loginSuccess");
                            return;
                        }
                    }
                    // Any other code, or data that yields no user, fails with the server's msg, or
                    // an empty string when msg is absent.
                    mListener.onLoginFailure(jsonObj.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors also fail, with an empty message.
                    mListener.onLoginFailure("");
                }
            }
        });

    }

    /**
     * Forwards the host activity's lifecycle events and activity results to YSDK; creation is not
     * forwarded here because init handles it.
     */
    private void setActivityLifeCycleCallback(final Activity act) {
        Small.registerSetUpActivityLifecycleCallbacks(act, new ActivityLifecycleDefault() {

            public void activityOnResume() {
                YSDKApi.onResume(act);
            }

            @Override
            public void activityOnPause() {
                YSDKApi.onPause(act);
            }

            public void activityOnStop() {
                YSDKApi.onStop(act);
            }

            public void activityOnDestroy() {
                YSDKApi.onDestroy(act);
            }

            public void activityOnRestart() {
                YSDKApi.onRestart(act);
            }

            public void activityOnResult(int requestCode, int resultCode, Intent data) {
                YSDKApi.onActivityResult(requestCode, resultCode, data);
            }

            // New intents go to YSDK the same way init hands over the launching intent.
            public void activityOnNewIntent(Intent intent) {
                YSDKApi.handleIntent(intent);
            }
        });
    }
}
