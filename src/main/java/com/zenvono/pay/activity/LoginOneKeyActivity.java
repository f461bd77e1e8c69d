/*
 * Runs a login in which the device proves its phone number by texting a server-issued token, then
 * polls the server until that text is matched to an account. A tap on the one-key row needs the
 * agreement box ticked or a confirming dialog. It then checks for a ready SIM on a real device and
 * obtains SEND_SMS where needed. Next it fetches a token and per-operator destination numbers, and
 * texts the token to the number for the device's operator. The send result reaches SmsReceiver,
 * which starts one-second polls through the Handler (what 0) that continue on code 104 while the
 * 10-second timeout (what 10) is pending. Code 1 stores the user and reports success to the SDK
 * listener; refusals, failures and the timeout lead through backToLogin to the ordinary login
 * screen.
 */
package com.zenvono.pay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class LoginOneKeyActivity extends BaseActivity implements Handler.Callback ,CompoundButton.OnCheckedChangeListener {

    static String TAG = LoginOneKeyActivity.class.getSimpleName();

    private TextView registerView;
    private TextView agreementView;
    Uri loginUri = Uri.parse("content://com.zenvono.logincon/login/1");
    private SmsReceiver smsReceiver;
    /**
     * Shared by the PendingIntent built in sendSms and the IntentFilter registered in bindViews;
     * both must use the same action for SmsReceiver to get the send result.
     */
    private static String smsSendAction = "SMS_SEND_ACTIOIN";
    private LinearLayout oneKeyLoginLayout;
    private CheckBox agreeCheckBox;
    private Button otherLoginButton;

    /**
     * Set from the token response in requestSmsToken and sent with every poll in oneKeyLogin.
     */
    private String smsToken;
    private Handler handler;
    private LoadingDialog loadingDialog;
    private int counter = 0;
    private final int maxPollCount = 20;
    /**
     * Set by a back press so that poll answers arriving afterwards do not call the SDK listener.
     */
    private boolean cancelled = false;
    ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
    /**
     * While a message with this what is pending, a 104 answer schedules another poll; once it
     * fires or is removed, polling stops.
     */
    private final int timeoutMessageWhat = 10;
    /**
     * Starts true and then mirrors the agreement checkbox through onCheckedChanged.
     */
    private boolean protocolAgreed = true;
    private final int requestTimeout = 1000;
    private TitleView titleView;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // 轮询一键登录结果
                oneKeyLogin();
                break;
            case timeoutMessageWhat:
                // 请求超时，回到普通登录
                showShortToast(ZenvoNoPaySDK.getString("af_ok_login_fail_tip"));
                backToLogin();
                break;


        }
        // Returning false lets the Handler's own handleMessage run as well, which for the plain
        // Handler built in bindViews does nothing.
        return false;
    }

    @Override
    public View onCreateView() {
        // Content is set in onCreate through initLayout rather than returned here.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        View view = inflateViewByXML("activity_login_onekey");
        setContentView(view);
        bindViews(view);
        loadingDialog = new LoadingDialog(this);

    }

    private void bindViews(View v) {
        registerView = (TextView) findViewByName(v, "btn_register");
        agreementView = (TextView) findViewByName(v, "af_tv_user_agreement");
        oneKeyLoginLayout = (LinearLayout) findViewByName(v, "af_ll_promptly_login");
        agreeCheckBox = (CheckBox) findViewByName(v, "af_cb_user_agree");
        otherLoginButton = (Button) findViewByName(v, "btn_other_login");
        titleView = (TitleView) findViewByName(v,"title_view");
        titleView.setIvBackGone(true);

        registerView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        oneKeyLoginLayout.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);

        // Registered here and unregistered in onDestroy, so the receiver only lives as long as
        // this screen.
        IntentFilter filter = new IntentFilter(smsSendAction);
        smsReceiver = new SmsReceiver();
        registerReceiver(smsReceiver, filter);
        // Must exist before any send result, backToLogin or onDestroy, since all of them use it.
        handler = new Handler(this);
    }


    @Override
    public void onMyClick(View v) {
        Intent it = new Intent();
        if (v == registerView) {
            it.setClass(this, RegisterActivity.class);
            startActivity(it);
            // Hides the window instead of finishing, so this screen stays in the stack and
            // onResume shows it again.
            setVisible(false);
        } else if (v == agreementView) {
            if (activityIsAvailable())
                AgreementUtil.showAgreement(this);
        } else if (v == oneKeyLoginLayout) {
            if (protocolAgreed) {
                LogUtil.e(TAG, "发送短信给服务器");
                checkPermissionAndSend();
            } else {
                final ConfirmDialog confirmDialog = new ConfirmDialog(LoginOneKeyActivity.this, null, null, ZenvoNoPaySDK.getString("af_consent"));
                confirmDialog.setNegativeText(ZenvoNoPaySDK.getString("af_disagree_protocol"));
                confirmDialog.show();
                confirmDialog.setConfirmListener(new ConfirmListener() {
                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        LogUtil.e(TAG, "发送短信给服务器");
                        // Ticking the box fires onCheckedChanged, so protocolAgreed is also true
                        // for later taps.
                        agreeCheckBox.setChecked(true);
                        confirmDialog.dismiss();
                        checkPermissionAndSend();
                    }
                });
            }

        } else if (v == otherLoginButton) {
            final String username = getIntent().getStringExtra("username");
            LogUtil.e(getTag(), "username:" + username);
            backToLogin();
        }
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    private void checkPermissionAndSend() {
        // Both a ready SIM and a non-emulator device are required; otherwise the user is sent to
        // the ordinary login.
        if (CommonUtil.isSimReady(this)&&!PhoneUtil.isEmulator(this)) {
            // Runtime permission checks exist only from API 23; older devices hold SEND_SMS from
            // install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionResult = checkSelfPermission(Manifest.permission.SEND_SMS);
                LogUtil.e(getTag(), "checkCallPhonePermission:" + permissionResult);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.e(getTag(), "请求发送短信的权限");
                    // Request code 256 is the one matched in onRequestPermissionsResult, which
                    // continues the flow once the user answers.
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 256);
                } else {
                    //去发短信
                    LogUtil.e(getTag(), "获得权限直接请求token");
                    requestSmsToken();
                }
            } else {
                //去发短信
                LogUtil.e(getTag(), "低于23之前请求token");
                requestSmsToken();
            }
        } else {
            showShortToast(ZenvoNoPaySDK.getString("af_sim_exception"));
            backToLogin();
        }
    }

    private void sendSms(String content, String phoneNumber) {

        try {
            //为了要获取发送信息是否成功
            Intent sendIntent = new Intent(smsSendAction);
            // The broadcast carries the send outcome as its result code, read in SmsReceiver;
            // request code and flags are both 0.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, sendIntent, 0);
            SmsManager smsManager = SmsManager.getDefault();
            // Only a sent-status intent is given, no delivery intent, so the flow reacts to the
            // hand-off result alone.
            smsManager.sendTextMessage(phoneNumber, null, content, pendingIntent, null);
            LogUtil.e(TAG, "短信发送中");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "发送短信失败");
            backToLogin();
        }

    }

    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent resultIntent) {

            if (resultIntent.getAction().equals(smsSendAction)) {
                try {

                    // The result code set by the SMS system for the PendingIntent from sendSms.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            LogUtil.e(getTag(), ZenvoNoPaySDK.getString("af_send_msg_succ"));
                            // First poll one second after the text is sent; each 104 answer
                            // schedules the next one the same way.
                            handler.sendEmptyMessageDelayed(0, 1000L);
                            break;
                        // Any failure code returns the user to the ordinary login.
                        default:
                            showShortToast(ZenvoNoPaySDK.getString("af_send_msg_fail"));
                            backToLogin();
                            break;
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Removes both pending messages first, so no poll or timeout fires after leaving, then passes
     * the username extra on to LoginActivity.
     */
    private void backToLogin() {
        handler.removeMessages(0);
        handler.removeMessages(timeoutMessageWhat);
        // 如果加载框还在显示，就关闭加载框
        if (loadingDialog.isShowing() && activityIsAvailable()) {
            loadingDialog.dismiss();
        }
        final String username = getIntent().getStringExtra("username");
        Intent intent = new Intent(LoginOneKeyActivity.this, LoginActivity.class);
        intent.putExtra("username", username);
        startActivity(intent);
        setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setVisible(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after the super call; poll answers still in flight then skip the listener callbacks.
        cancelled = true;
        if (sdkListener != null)
            sdkListener.onLoginCancel();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both whats stops queued polls and the timeout from running against a destroyed
        // screen.
        unregisterReceiver(smsReceiver);
        handler.removeMessages(timeoutMessageWhat);
        handler.removeMessages(0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        protocolAgreed = isChecked;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.e(getTag(), "grantResults:" + Arrays.toString(grantResults));
        LogUtil.e(getTag(), "grantResults[]:" + grantResults.toString());
        LogUtil.e(getTag(), "permissions[]:" + permissions.toString());
        switch (requestCode) {
            case 256:
                // Index 0 is SEND_SMS, the only permission requested with this code. An interrupted
                // request gives no results and counts as refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户同意发送短信
                    //去发短信
                    requestSmsToken();
                } else {// 用户拒绝了
                    showToast(ZenvoNoPaySDK.getString("af_login_msg_not_permission_tip"));
                    finish();
                    backToLogin();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestSmsToken() {
        // beginOnNetWork arms a 10-second timeout that covers the whole flow, including the later
        // polls, until dismissLoading or backToLogin removes it.
        ServerApi.smsToken(ParamsMap.builder(ApiHelper.protocol).create(), null, new RequestCallback<String>() {
            @Override
            public void beginOnNetWork() {
                LogUtil.e(getTag(), "开始请求token");
                if (activityIsAvailable()) {
                    loadingDialog.show();
                    // If nothing ends the flow within 10000 ms, handleMessage gets what 10, shows
                    // a toast and returns to the ordinary login.
                    handler.sendEmptyMessageDelayed(timeoutMessageWhat, 10000L);
                }
            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                // A failed token request only closes the loader, and dismissLoading also removes
                // the timeout, so the user stays on this screen.
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        dismissLoading();
                    }
                }
            }

            @Override
            public void succeedOnResult(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {

                try {
                    //请求返回
                    JSONObject res = new JSONObject(result);
                    // The response carries code, msg and data, with data itself a JSON string that
                    // is parsed again on success.
                    int code = res.getInt("code");
                    String msg = res.getString("msg");
                    String data = res.getString("data");

                    if (code == 1) {
                        //请求成功
                        JSONObject resData = new JSONObject(data);
                        smsToken = resData.getString("sms_token");
                        // sms_send_to maps operator names to numbers; the text goes to the entry
                        // whose key equals the name PhoneUtil reports for this device.
                        JSONObject phoneNumberObj = resData.getJSONObject("sms_send_to");
                        String operator = PhoneUtil.getProvidersName(getActivity());
                        // A missing or empty entry for the operator stops the flow with a toast;
                        // dismissLoading also clears the timeout.
                        if (phoneNumberObj.has(operator) && !TextUtils.isEmpty(phoneNumberObj.getString(operator))) {
                            sendSms(smsToken, phoneNumberObj.getString(operator));
                        } else {
                            showShortToast(ZenvoNoPaySDK.getString("unkown_operator"));
                            if (activityIsAvailable()) {
                                if (loadingDialog.isShowing()) {
                                    dismissLoading();
                                }
                            }
                        }


                    } else {
                        showShortToast(msg);
                        if (activityIsAvailable()) {
                            if (loadingDialog.isShowing()) {
                                dismissLoading();
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Polls with the saved smsToken. Only code 104 schedules the next poll, and only while the
     * timeout is pending, so at most one poll request runs at a time.
     */
    private void oneKeyLogin() {
        ServerApi.loginOneKey(ParamsMap.builder(ApiHelper.protocol).put("sms_token", smsToken).create()
                , null, new RequestCallback<String>() {
            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                // Closing the loader through dismissLoading also removes the timeout, which ends
                // polling for good.
                showShortToast(ZenvoNoPaySDK.getString("af_ok_login_fail_retry_tip"));
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        dismissLoading();
                    }
                }
                // The listener hears of the failure only if the user has not backed out.
                if (!cancelled && sdkListener != null) {
                    sdkListener.onLoginFailure(msg);
                }
            }

            @Override
            public void succeedOnResult(String result) {
                handleResponse(result);
            }

            public void handleResponse(String result) {
                try {
                    JSONObject res = new JSONObject(result);
                    int code = res.getInt("code");
                    String msg = res.getString("msg");
                    String data = res.getString("data");

                    // Codes other than 0, 1 and 104 schedule nothing, so polling stops and the
                    // still-pending timeout later returns the user to login.
                    if (code == 0) {
                        //验证失败
                        handler.removeMessages(0);
                        ToastUtil.showToast(getActivity(), msg);
                        backToLogin();

                    } else if (code == 1) {
                        // Drops any queued poll so no further request goes out after a successful
                        // answer.
                        handler.removeMessages(0);
                        //验证成功
                        UserInfo user = UserInfo.newUserInfoWithData(data);
                        if (user != null) {
                            ZenvoNoPaySDK.getInstance().setUserInfo(user);
                            UserDao.getInstance(getActivity()).insertUser(user);
                            // With no listener, or after a back press, the user is still stored,
                            // but the screens stay open and no success is reported.
                            if (sdkListener != null && !cancelled) {
                                if (activityIsAvailable()) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                                //关闭其他相关界面
                                BaseActivity.finishAll();
                                //提示登录成功
                                ToastUtil.showToast(getActivity(), ZenvoNoPaySDK.getString("af_login_succ"));
                                //显示悬浮窗
                                ZenvoNoPaySDK.getInstance().addFloatBall();
                                //登陆回调
                                sdkListener.onLoginSuccess(user.getOpenId(), user.getToken());
                            }


                        } else {
                            failedOnError(code, "json" + ZenvoNoPaySDK.getString("af_parse_exception"));
                        }

                    } else if (code == 104) {//轮询
                        LogUtil.e(getTag(), "轮询中....");
                        //继续请求
                        // Only while the flow's timeout is pending: once it has fired or been
                        // removed, an answer to a poll still in flight ends the polling.
                        if (handler.hasMessages(timeoutMessageWhat)) {
                            handler.sendEmptyMessageDelayed(0, 1000L);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Also removes the timeout, and with it the condition that lets a 104 answer schedule the next
     * poll.
     */
    private void dismissLoading() {
        loadingDialog.dismiss();
        handler.removeMessages(timeoutMessageWhat);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which shows the window again.
        setVisible(false);
    }
}
