/*
 * Shows the remembered name from the intent and offers two choices. The login button sends the
 * token extra as _token through LoginActivity.LoginCallback, so a success ends exactly as a normal
 * login does. On a network error or a code other than 1, the subclass reports onLoginFailure,
 * toasts, and replaces this screen with LoginActivity, prefilled with the same name. Change
 * account makes that switch with no request, and the back key reports a cancel.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.view.LoadingDialog;

/**
 * Shown instead of the automatic token login (auto login off or the user offline): log in with the
 * remembered token, or switch to the account login. A failed token login ends as ZenvoNoPaySDK's.
 */
public class LoginUseTokenActivity extends BaseActivity {

    private TextView changeAccountText;
    private Button loginButton;
    private LoadingDialog loadingDialog;

    @Override
    public String getAnfanTitle() {
        return getString("af_user_login");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_login_use_token");
        ((TextView) findViewByName(v, "tv_account")).setText(getIntent().getStringExtra("username"));
        loginButton = (Button) findViewByName(v, "btn_login");
        changeAccountText = (TextView) findViewByName(v, "tv_change_account");
        setOnClickListeners(loginButton, changeAccountText);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_loading"));
        return v;
    }

    @Override
    protected void onMyClick(View v) {
        if (v == loginButton) {
            ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("_token", getIntent().getStringExtra("token")).create();
            ServerApi.loginToken(params, null, new LoginActivity.LoginCallback(this, loadingDialog) {
                @Override
                public void failedOnError(int code, String msg) {
                    // super only hides the dialog, so the failure report and the switch to the
                    // account login are added here.
                    super.failedOnError(code, msg);
                    onLoginFailed(msg);
                }

                @Override
                void onLoginFailed(String msg) {
                    ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
                    if (sdkListener != null) {
                        sdkListener.onLoginFailure(msg);
                    }
                    showShortToast(msg);
                    // After any failure the user lands on the account login with the name already
                    // filled in.
                    startLogin();
                }
            });
        } else if (v == changeAccountText) {
            startLogin();
        }
    }

    /**
     * Only the username is passed on. This screen finishes, so going back from the account login
     * doesn't return to the token choice.
     */
    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("username", getIntent().getStringExtra("username"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same cancel report as the account login's back key.
        LoginActivity.loginCancelled();
    }
}
