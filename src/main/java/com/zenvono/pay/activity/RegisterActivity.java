/*
 * On load it asks the server to suggest a name and writes the suggestion into the name field. A
 * business answer without a name shows a toast, while a network error is ignored. The register
 * button checks length and content rules locally. It then sends the name and password through
 * LoginActivity.LoginCallback, so a code-1 answer is a user and ends like any login.
 */
package com.zenvono.pay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration by name and password. The server suggests a name first; a registered account is
 * logged in at once.
 */
public class RegisterActivity extends BaseActivity {

    private EditText usernameInput, passwordInput;
    private Button registerButton;
    private LoadingDialog loadingDialog;

    @Override
    public String getAnfanTitle() {
        return getString("anfan_register_title");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_regist");
        usernameInput = (EditText) findViewByName(v, "et_username");
        passwordInput = (EditText) findViewByName(v, "et_pwd");
        registerButton = (Button) findViewByName(v, "btn_register");
        registerButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_submission"));
        return v;
    }

    @Override
    protected void onLoadData() {
        ServerApi.generateUsername(ParamsMap.builder(ApiHelper.protocol).create(), null, new BaseRequestCallback(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void onBusinessResult(int code, String data) {
                try {
                    if (code == 1) {
                        usernameInput.setText(new JSONObject(data).getString("username"));
                        // Returning here skips the toast below. That toast otherwise covers both a
                        // code other than 1 and an answer without a username key.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showShortToast(getString("random_account_fail"));
            }

            @Override
            public void failedOnError(int code, String msg) {
            }
        });
    }

    @Override
    protected void onMyClick(View v) {
        if (v == registerButton) {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // Checks run in this order, so only the first broken rule is reported.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showShortToast(getString("need_username_and_password"));
            } else if (username.length() < 6 || username.length() > 20) {
                showShortToast(getString("username_len"));
            } else if (TextUtils.isDigitsOnly(username)) {
                showShortToast(getString("username_not_all_num"));
            } else if (password.length() < 6 || password.length() > 20) {
                showShortToast(getString("anfan_pwd_len"));
            } else {
                // The same callback as login, so a successful registration logs the user in at
                // once.
                ServerApi.register(ParamsMap.builder(ApiHelper.protocol).put("username", username)
                        .put("password", password).create(), null, new LoginActivity.LoginCallback(this, loadingDialog));
            }
        }
    }
}
