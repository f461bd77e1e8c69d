/*
 * Asks the logged-in user to bind a phone number in two steps. The code button requests an SMS
 * code for the typed number through a CodeCountdown tied to that button, and the bind button
 * submits the number and the code. The number is checked before either request, the code only
 * before binding. On success the number is written into the current UserInfo, which is saved
 * through UserDao, and the dialog closes; every dismiss first calls the countdown's onFinish.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CodeCountdown;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.lib.utils.ToastUtil;

/**
 * 登录后提示绑定手机：发送绑定短信验证码，再提交绑定
 */
public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private EditText phoneInput, codeInput;
    private Button getCodeButton, boundButton;
    private CodeCountdown countDown;

    /**
     * With cancelable false, the close icon is hidden and back cannot close the dialog, so it
     * stays until a bind succeeds or code dismisses it; an outside tap never closes it.
     */
    public BindPhoneDialog(Activity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        View view = ResUtil.getLayoutView(activity, "dialog_bound_phone");
        phoneInput = (EditText) ResUtil.findView(activity, view, "et_phone");
        codeInput = (EditText) ResUtil.findView(activity, view, "et_code");
        getCodeButton = (Button) ResUtil.findView(activity, view, "anfan_btn_getcode");
        boundButton = (Button) ResUtil.findView(activity, view, "anfan_bound_phone_boundbtn");
        View closeView = ResUtil.findView(activity, view, "ivClose");
        getCodeButton.setOnClickListener(this);
        boundButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        closeView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        // One countdown per dialog, shared by every code request, so repeated taps reuse it.
        countDown = new CodeCountdown(activity, getCodeButton);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        final String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // The close icon is the only other view wired here, so it dismisses without checking any
        // input.
        if (v != getCodeButton && v != boundButton) {
            dismiss();
        } else if (!CommonUtil.isMobileNumber(phone)) {
            ToastUtil.showToast(activity, getString("need_input_phone"));
        } else if (v == getCodeButton) {
            ServerApi.bindPhoneSms(ParamsMap.builder(ApiHelper.protocol).put("mobile", phone).create(), null,
                    countDown.requestCallback(activity));
        } else if (!CommonUtil.isVerifyCode(code)) {
            ToastUtil.showToast(activity, getString("need_input_correct_code"));
        } else {
            ServerApi.phoneBind(ParamsMap.builder(ApiHelper.protocol).put("mobile", phone).put("code", code).create(),
                    null, new BaseRequestCallback(activity) {
                        @Override
                        public void beginOnNetWork() {
                            // The bind button stops taking clicks while the request runs, so a
                            // second tap cannot send a duplicate bind; both result paths make it
                            // clickable again.
                            boundButton.setClickable(false);
                        }

                        @Override
                        public void onBusinessResult(int resultCode, String data) {
                            boundButton.setClickable(true);
                            if (resultCode == 1) {
                                UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
                                // The shared UserInfo is updated in place before it is saved, so
                                // any holder of the same object sees the new number.
                                userInfo.mobile = phone;
                                UserDao.getInstance(activity).insertUser(userInfo);
                                ToastUtil.showToast(activity, BindPhoneDialog.this.getString("af_bind_succ"));
                                BindPhoneDialog.this.dismiss();
                            } else {
                                // For any code other than 1, the data string is shown as the toast
                                // text.
                                ToastUtil.showToast(activity, data);
                            }
                        }

                        @Override
                        public void failedOnError(int errorCode, String msg) {
                            // A failure only makes the button clickable again; this override shows
                            // no message of its own.
                            boundButton.setClickable(true);
                        }
                    });
        }
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss, including the one after a successful bind and the one from the
        // close icon.
        countDown.onFinish();
        super.dismiss();
    }
}
