/*
 * Drives a two-step password reset by phone number. In step 0 the user asks for a code:
 * requestResetCode stores the server's hashed code in serverCode, and the next button checks the
 * typed code against that hash in verifyCode before showStep(1) reveals the password fields. In
 * step 1, confirm validates the new password and calls resetPassword with the stored phone, the
 * code and the password. On success the login screen opens with the number filled in. The fields
 * phone, serverCode and countDown are shared across these steps, so a code request must succeed
 * before next can pass.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.crypto.Md5Util;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.utils.CodeCountdown;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.view.TitleView;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONObject;

/**
 * Implementing TitleView.OnBackListener lets the title bar's back arrow reach onBackListener
 * below.
 */
public class ForgetPWDActivity extends BaseActivity implements TitleView.OnBackListener {
    LinearLayout resettingLayout, getCodeLayout, accountNameLayout;
    EditText phoneInput, codeInput, passwordInput, confirmPasswordInput;
    Button nextButton, confirmButton, getCodeButton;
    private LoadingDialog loadingDialog;
    /**
     * Holds the number read at the last get-code or next tap. The confirm step resets the account
     * for this value rather than reading the phone field again.
     */
    private String phone = "";
    /**
     * Salted MD5 string taken from the reset-code reply. It stays null until a request succeeds,
     * and in that state verifyCode's equals check fails, so step 1 cannot be reached without a
     * code request.
     */
    private String serverCode;

    private CodeCountdown countDown;
    TextView accountNameText;

    TextView hintText;

    /**
     * Read from the launching intent's isUnsafeEnter extra, false when the extra is absent.
     */
    public boolean unsafeEnter = false;


    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    public String getAnfanTitle() {
        return "null";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnfanTitleVisibility(false);

        View v = inflateViewByXML("activity_forget_pwd");
        unsafeEnter = getIntent().getBooleanExtra("isUnsafeEnter",false);
        setContentView(v);
        // initViews builds countDown and loadingDialog, which the click handlers, showStep and
        // onDestroy all use.
        initViews(v);
    }

    @Override
    protected void onMyClick(View v) {
        // The empty check runs before the equality check, so two empty fields show the empty tip
        // and not the mismatch tip.
        if (v == confirmButton) { // 确定
            String password = passwordInput.getText().toString().trim();
            String confirmPassword = confirmPasswordInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_empty_tip"));
            } else if (!password.equals(confirmPassword)) {
                showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_diff_tip"));
            } else {
                // The code is re-read from codeInput, which is hidden in step 1 but still holds
                // what was typed in step 0.
                String accountId = phone;
                if (validateResetForm(accountId, code, password)) {
                    resetPassword(accountId, code, password);
                }
            }
        } else if (v == getCodeButton) { // 获取验证码
            phone = phoneInput.getText().toString();
            // Both failures return early, so no request is sent and each shows its own tip.
            if (TextUtils.isEmpty(phone)) {
                showShortToast(getString("anfan_phone_num"));
                return;
            } else if (!CommonUtil.isMobileNumber(phone)) {
                showShortToast(getString("need_input_phone"));
                return;
            }
            requestResetCode(phone);

        } else if (nextButton == v) {
            phone = phoneInput.getText().toString();
            String code = codeInput.getText().toString().trim();
            // Only the formats are checked here; whether the code is right is decided locally in
            // verifyCode against serverCode.
            if (validatePhoneAndCode(phone, code)) {
                // The number is shown on the password step before verification finishes, but that
                // step only becomes visible if the match succeeds.
                accountNameText.setText(phone);
                verifyCode(code);
            }
        } else if (hintText == v) {
            // Copies the configured service contact to the clipboard and confirms this with a
            // toast.
            CommonUtil.copyToClipboard(SdkConfig.getServiceQq(), getActivity());
            showShortToast(ZenvoNoPaySDK.getString("af_service_qq_copy_tip"));
        }
    }


    /**
     * Returns at the first failing check, so the user sees one toast at a time.
     */
    private boolean validatePhoneAndCode(String mobile, String code) {
        if (!CommonUtil.isMobileNumber(mobile)) {
            showShortToast(getString("need_input_phone"));
            return false;
        } else {
            if (!CommonUtil.isVerifyCode(code)) {
                showShortToast(getString("need_input_correct_code"));
                return false;
            }
        }
        return true;
    }


    private boolean validateResetForm(String mobile, String code, String pwd) {
        if (!CommonUtil.isMobileNumber(mobile)) {
            showShortToast(getString("need_input_phone"));
            return false;
        } else if (!CommonUtil.isVerifyCode(code)) {
            showShortToast(getString("need_input_correct_code"));
            return false;
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            showShortToast(getString("anfan_pwd_len"));
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDown.onFinish();
    }

    private void initViews(View v) {
        resettingLayout = (LinearLayout) findViewByName(v, "ll_resetting_pwd");
        getCodeLayout = (LinearLayout) findViewByName(v, "ll_get_code");
        confirmButton = (Button) findViewByName(v, "anfan_btn_confirm");
        getCodeButton = (Button) findViewByName(v, "anfan_btn_getcode");
        nextButton = (Button) findViewByName(v, "anfan_btn_next");
        phoneInput = (EditText) findViewByName(v, "et_phone");
        codeInput = (EditText) findViewByName(v, "et_code");
        passwordInput = (EditText) findViewByName(v, "et_pwd");
        confirmPasswordInput = (EditText) findViewByName(v, "et_again_pwd");
        TitleView titleView = (TitleView) findViewByName(v,"title_view");
        titleView.setTitleText(getStringId("anfan_find_pwd"));
        titleView.setOnBackListener(this);

        accountNameLayout = (LinearLayout) findViewByName(v, "ll_account_name");
        accountNameText = (TextView) findViewByName(v, "tv_account_name");
        accountNameLayout.setVisibility(View.VISIBLE);

        hintText = (TextView) findViewByName(v,"af_tv_find_pass_hint");

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        // Tapping outside only hides the dialog. The request keeps running, which is why the
        // callbacks check isShowing before dismissing.
        loadingDialog.setCanceledOnTouchOutside(true);
        confirmButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        // Must be created before showStep(0), because showStep calls countDown.onFinish.
        countDown = new CodeCountdown(this, getCodeButton);
        showStep(0);
    }


    private void requestResetCode(final String mobile) {
        // Only the mobile is sent. beginOnNetWork disables the button to block repeat requests,
        // and both the result path and the error path enable it again.
        ServerApi.accountResetCode(ParamsMap.builder(ApiHelper.protocol).
                        put("mobile", mobile).create(),
                null, new BaseRequestCallback(this) {
                    @Override
                    public void onBusinessResult(int resultCode, String message) {
                        getCodeButton.setClickable(true);
                        try {
                            // Result code 1 means success, and the message is then a JSON body
                            // whose "code" field is the hashed code. Any other code shows the
                            // message text as a toast.
                            if (resultCode == 1) {
                                JSONObject jsonObject = new JSONObject(message);
                                serverCode = jsonObject.getString("code");
                                showShortToast(CommonUtil.getCodeSentMessage());
                                countDown.start();
                            } else {
                                showShortToast(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failedOnError(int errorCode, String msg) {
                        getCodeButton.setClickable(true);
                    }

                    @Override
                    public void beginOnNetWork() {
                        getCodeButton.setClickable(false);
                    }

                });
    }

    private void resetPassword(final String mobile, String code, final String password) {
        // Sends the mobile, the new password and the code in one request. The loading dialog is
        // shown and hidden only while the activity is available.
        ServerApi.accountResetPwd(ParamsMap.builder(ApiHelper.protocol)
                        .put("mobile", mobile)
                        .put("password", password)
                        .put("code", code)
                        .create(),
                null, new BaseRequestCallback(ForgetPWDActivity.this) {
                    @Override
                    public void onBusinessResult(int resultCode, String message) {
                        confirmButton.setClickable(true);
                        if (activityIsAvailable()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // On success, result 2 is set for the caller, the login screen opens with
                        // the number as its username extra, and finishAll closes the flow.
                        if (resultCode == 1) {
                            showShortToast(ZenvoNoPaySDK.getString("af_passwd_reset_succ"));
                            setResult(2);
                            Intent login = new Intent(ForgetPWDActivity.this, LoginActivity.class);
                            login.putExtra("username", mobile);

                            startActivity(login);
                            finishAll();
                        } else {
                            showToast(message);
                            // On a rejected reset the server message is shown and the flow returns
                            // to step 0, so a new code has to be requested.
                            showStep(0);
                        }
                    }

                    @Override
                    public void failedOnError(int errorCode, String msg) {
                        confirmButton.setClickable(true);
                        if (activityIsAvailable()) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void beginOnNetWork() {
                        if (activityIsAvailable()) {
                            loadingDialog.show();
                        }
                        confirmButton.setClickable(false);
                    }

                });
    }

    /**
     * Step 0 shows the phone and code section and the hint; step 1 shows the password section. Any
     * other value changes nothing.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:
                getCodeLayout.setVisibility(View.VISIBLE);
                resettingLayout.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                countDown.onFinish();
                break;

            case 1:
                getCodeLayout.setVisibility(View.GONE);
                resettingLayout.setVisibility(View.VISIBLE);
                // Clearing both password fields means each entry into step 1 starts empty,
                // including after a failed reset and a new code.
                passwordInput.setText("");
                confirmPasswordInput.setText("");
                hintText.setVisibility(View.GONE);
                countDown.onFinish();
                break;
        }
    }

    // Compares the salted MD5 of the entered code with the one the server returned
    private void verifyCode(String code) {
        // The CP app key is appended to the code before hashing. For example, code 123456 with key
        // K hashes the string "123456K", and the server's hash must have been built the same way
        // to match.
        String codeMd5 = Md5Util.md5(code + ZenvoNoPaySDK.getInstance().getCPInfo().getAppKey());
        LogUtil.e(ForgetPWDActivity.class.getSimpleName(), "用户输入验证码MD5密文：" + codeMd5);
        LogUtil.e(ForgetPWDActivity.class.getSimpleName(), "服务器返回验证码MD5密文：" + codeMd5);
        // If no code was ever received, serverCode is null and equals returns false, so the user
        // gets the wrong-code toast.
        if (codeMd5.equals(serverCode)) {
            showStep(1);
        } else {
            showToast(getString("need_input_correct_code"));
        }
    }

    @Override
    public void onBackListener(View v) {
        // The title bar's back arrow behaves exactly like the system back key.
        onBackPressed();
    }
}
