/*
 * onCreateView fixes the mode once: unbind is true only when the title extra equals the
 * unbind_phone string, and in that mode the phone field is filled with the bound number and
 * locked. onMyClick serves both buttons. The code button asks the server to send an SMS through
 * the countdown's callback, and the confirm button sends mobile and code through a loading
 * callback. On result code 1 the user record is changed and saved through UserDao, and the screen
 * finishes with one of two result codes.
 */
package com.zenvono.pay.activity;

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
import com.zenvono.pay.view.LoadingDialog;

/**
 * Binds a phone to the user, or unbinds the bound one, with an SMS code. Extra "title" is the
 * bind_phone or unbind_phone string and decides which. The shared UserInfo takes the new mobile.
 */
public class BoundPhoneActivity extends BaseActivity {

    /** Result codes, read by SettingActivity and UCenterActivity. */
    public static final int RESULT_BIND_SUCCESS = 2;
    /**
     * Kept distinct from RESULT_BIND_SUCCESS so the caller can tell which change finished.
     */
    public static final int RESULT_UNBIND_SUCCESS = 4;

    private EditText phoneInput, codeInput;
    private Button getCodeButton, boundButton;
    private CodeCountdown countDown;
    private LoadingDialog loadingDialog;
    private boolean unbind;
    /**
     * Read at construction; a logged-in user is required, since unbind mode and the success branch
     * both use it.
     */
    private UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

    @Override
    public String getAnfanTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public View onCreateView() {
        unbind = getString("unbind_phone").equals(getIntent().getStringExtra("title"));
        View v = inflateViewByXML("activity_bound_phone");
        phoneInput = (EditText) findViewByName(v, "et_phone");
        codeInput = (EditText) findViewByName(v, "et_code");
        getCodeButton = (Button) findViewByName(v, "anfan_btn_getcode");
        boundButton = (Button) findViewByName(v, "anfan_bound_phone_boundbtn");
        boundButton.setText(getString(unbind ? "af_affirm_unbound" : "af_affirm_bound"));
        setOnClickListeners(getCodeButton, boundButton);
        if (unbind) {
            phoneInput.setText(userInfo.getMobile());
            phoneInput.setEnabled(false);
        }
        countDown = new CodeCountdown(this, getCodeButton);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_submission"));
        return v;
    }

    @Override
    protected void onMyClick(View v) {
        final String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // The phone is checked first for both buttons, so an invalid number blocks both sending a
        // code and confirming; the code is checked only on confirm.
        if (!CommonUtil.isMobileNumber(phone)) {
            showShortToast(getString("need_input_phone"));
        } else if (v == getCodeButton) {
            ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("mobile", phone).create();
            BaseRequestCallback callback = countDown.requestCallback(this);
            // The same unbind flag picks the SMS endpoint, matching the confirm endpoint chosen
            // below.
            if (unbind) {
                ServerApi.unbindPhoneSms(params, null, callback);
            } else {
                ServerApi.bindPhoneSms(params, null, callback);
            }
        } else if (!CommonUtil.isVerifyCode(code)) {
            showShortToast(getString("need_input_correct_code"));
        } else {
            ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("mobile", phone).put("code", code).create();
            BaseRequestCallback callback = new LoginActivity.LoadingCallback(this, loadingDialog) {
                @Override
                public void onBusinessResult(int resultCode, String data) {
                    // Dismissed before the branch so the loading dialog closes on failure too.
                    dismissLoading();
                    if (resultCode == 1) {
                        // Unbinding stores an empty string rather than null; binding stores the
                        // trimmed input.
                        userInfo.mobile = unbind ? "" : phone;
                        // Saved only on success, so a failed request leaves both memory and
                        // storage unchanged.
                        UserDao.getInstance(getActivity()).insertUser(userInfo);
                        if (!unbind) {
                            showShortToast(getString("af_bind_succ"));
                        }
                        setResult(unbind ? RESULT_UNBIND_SUCCESS : RESULT_BIND_SUCCESS);
                        finish();
                    } else {
                        // Any other result code shows the server's data text as a toast and keeps
                        // the screen open.
                        showShortToast(data);
                    }
                }
            };
            if (unbind) {
                ServerApi.phoneUnBind(params, null, callback);
            } else {
                ServerApi.phoneBind(params, null, callback);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDown.onFinish();
    }
}
