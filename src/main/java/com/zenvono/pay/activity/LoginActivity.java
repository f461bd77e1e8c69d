/*
 * One screen holds two forms, switched by typeText: name and password, or phone and SMS code.
 * codeMode records which form is visible. Every login request goes through LoginCallback, which
 * hands code-1 data to loginSucceed. The static helpers and the two callback classes are also used
 * by the token, registration and real-name screens. The remembered accounts are read from UserDao
 * once, in onCreateView, and kept in accounts. The popup's adapter both reads that list and
 * shrinks it as the user deletes entries.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CodeCountdown;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.view.LoadingDialog;

import java.util.List;

/**
 * Login by account and password or by phone and SMS code. The remembered accounts drop down under
 * the name field. It also opens registration, password recovery, one-key login and QQ/Weibo login.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Containers of the two forms; showCodeMode keeps exactly one of them visible.
     */
    private View normalLayout, codeLayout;
    private EditText usernameInput, passwordInput, phoneInput, codeInput;
    private Button loginButton, codeLoginButton, getCodeButton;
    private ImageView selectUserView, qqView, weiboView;
    private TextView typeText, registerText, oneKeyText, forgetText;
    private PopupWindow accountWindow;
    /**
     * Loaded once when the view is built. A deletion in the popup removes the account from this
     * list and from UserDao together, so the two agree without a reload.
     */
    private List<UserInfo> accounts;
    private LoadingDialog loadingDialog;
    /**
     * Bound to getCodeButton; it builds the callback for the SMS request, and onDestroy calls its
     * onFinish.
     */
    private CodeCountdown countDown;
    /**
     * True while the phone-and-code form is shown; only showCodeMode writes it.
     */
    private boolean codeMode;

    @Override
    public String getAnfanTitle() {
        return getString("af_user_login");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_login");
        normalLayout = findViewByName(v, "include_get_username");
        codeLayout = findViewByName(v, "include_get_code");
        usernameInput = (EditText) findViewByName(v, "et_username");
        passwordInput = (EditText) findViewByName(v, "et_pwd");
        phoneInput = (EditText) findViewByName(v, "et_phone");
        codeInput = (EditText) findViewByName(v, "et_code");
        loginButton = (Button) findViewByName(v, "btn_login");
        codeLoginButton = (Button) findViewByName(v, "af_btn_login");
        getCodeButton = (Button) findViewByName(v, "anfan_btn_getcode");
        selectUserView = (ImageView) findViewByName(v, "iv_select_user");
        qqView = (ImageView) findViewByName(v, "iv_qq");
        weiboView = (ImageView) findViewByName(v, "iv_wei_bo");
        typeText = (TextView) findViewByName(v, "tv_type");
        registerText = (TextView) findViewByName(v, "tv_register");
        oneKeyText = (TextView) findViewByName(v, "tv_register_choice");
        forgetText = (TextView) findViewByName(v, "tv_miss_pass");
        setOnClickListeners(loginButton, codeLoginButton, getCodeButton, selectUserView, qqView, weiboView,
                typeText, registerText, oneKeyText, forgetText);

        // Callers may prefill the form through extras. LoginUseTokenActivity passes only username,
        // so the password field stays empty when the user comes from there.
        usernameInput.setText(getIntent().getStringExtra("username"));
        passwordInput.setText(getIntent().getStringExtra("password"));
        accounts = UserDao.getInstance(this).getAllUserInfo();
        // The drop-down arrow is hidden when no account is remembered, so the popup can't be
        // opened on an empty list.
        selectUserView.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString("af_loading"));
        countDown = new CodeCountdown(this, getCodeButton);
        // The screen always opens on the name-and-password form.
        showCodeMode(false);
        return v;
    }

    /**
     * typeText names the form that is not shown, so with code true it offers a way back to the
     * normal form.
     */
    private void showCodeMode(boolean code) {
        codeMode = code;
        normalLayout.setVisibility(code ? View.GONE : View.VISIBLE);
        codeLayout.setVisibility(code ? View.VISIBLE : View.GONE);
        typeText.setText(getString(code ? "af_normal" : "af_login_by_phone"));
    }

    @Override
    protected void onMyClick(View v) {
        if (v == loginButton) {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // Both values are trimmed first, so a field of only spaces is rejected here as empty.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showShortToast(getString("need_username_and_password"));
            } else {
                // LoginCallback shows loadingDialog while the request runs and finishes the login
                // through loginSucceed on code 1.
                ServerApi.login(ParamsMap.builder(ApiHelper.protocol).put("username", username)
                        .put("password", password).create(), null, new LoginCallback(this, loadingDialog));
            }
        } else if (v == getCodeButton || v == codeLoginButton) {
            // Both phone buttons share the number check. The code is checked only for the login
            // button, so a code can be requested before one is typed.
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (!CommonUtil.isMobileNumber(phone)) {
                showShortToast(getString("need_input_phone"));
            } else if (v == getCodeButton) {
                // The code is asked for through the registration SMS endpoint, and the answer goes
                // to the callback that countDown builds.
                ServerApi.getPhoneRegisterSms(ParamsMap.builder(ApiHelper.protocol).put("mobile", phone).create(),
                        null, countDown.requestCallback(this));
            } else if (!CommonUtil.isVerifyCode(code)) {
                showShortToast(getString("need_input_correct_code"));
            } else {
                ServerApi.getPhoneCodeLogin(ParamsMap.builder(ApiHelper.protocol).put("mobile", phone)
                        .put("code", code).create(), null, new LoginCallback(this, loadingDialog));
            }
        } else if (v == typeText) {
            showCodeMode(!codeMode);
        } else if (v == selectUserView) {
            showAccounts();
        } else if (v == forgetText) {
            startActivity(new Intent(this, ForgetPWDActivity.class));
        } else if (v == registerText) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v == oneKeyText) {
            // One-key login comes back here through a new LoginActivity, so this one closes.
            Intent intent = new Intent(this, LoginOneKeyActivity.class);
            intent.putExtra("username", usernameInput.getText().toString().trim());
            startActivity(intent);
            finish();
        } else if (v == qqView || v == weiboView) {
            // The page logs in through FullScreenWebActivity's JS bridge.
            Intent intent = new Intent(this, FullScreenWebActivity.class);
            intent.putExtra("url", v == qqView ? SdkConfig.getQqLoginUrl() : SdkConfig.getWeiboLoginUrl());
            intent.putExtra("title", getString(v == qqView ? "anfan_login_by_qq" : "anfan_login_by_weibo"));
            startActivity(intent);
        }
    }

    /**
     * A new window is built on each open. accountWindow keeps the latest one so that the row
     * listeners can dismiss it.
     */
    private void showAccounts() {
        View row = (View) usernameInput.getParent();
        ListView listView = (ListView) inflateViewByXML("ppw_account");
        listView.setAdapter(new AccountAdapter());
        // As wide as the row that holds the name field, not only the field itself. The last
        // argument makes the popup focusable.
        accountWindow = new PopupWindow(listView, row.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        accountWindow.showAsDropDown(row);
    }

    /** The remembered accounts: a tap fills the form, the delete icon forgets the account. */
    private class AccountAdapter extends BaseAdapter {

        public int getCount() {
            return accounts.size();
        }

        public Object getItem(int position) {
            return accounts.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView, so both listeners are set again on every call.
         * That binds them to this position's user and not to the one the row showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflateViewByXML("item_account");
            }
            final UserInfo user = accounts.get(position);
            ((TextView) findViewByName(convertView, "tv_account")).setText(accountName(user));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap fills both fields with the remembered name and password but does not
                    // log in.
                    usernameInput.setText(accountName(user));
                    passwordInput.setText(user.password);
                    accountWindow.dismiss();
                }
            });
            findViewByName(convertView, "iv_del").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is removed from storage by id and name, then from the shared
                    // list, so UserDao, the popup and the arrow stay in agreement.
                    UserDao.getInstance(LoginActivity.this).removeUser(user.getId(), user.getUsername());
                    accounts.remove(user);
                    notifyDataSetChanged();
                    // With the last account gone the popup closes and the arrow hides, the same
                    // state onCreateView sets for an empty list.
                    if (accounts.isEmpty()) {
                        accountWindow.dismiss();
                        selectUserView.setVisibility(View.GONE);
                    }
                }
            });
            return convertView;
        }
    }

    /** The name shown for a remembered account: its phone when bound, as ZenvoNoPaySDK passes it. */
    private static String accountName(UserInfo user) {
        return TextUtils.isEmpty(user.mobile) ? user.getUsername() : user.getMobile();
    }

    @Override
    public void onBackPressed() {
        // The screen is finished first, then the listener hears the cancel.
        super.onBackPressed();
        loginCancelled();
    }

    /** A login screen left by the back key: the listener hears onLoginCancel. */
    static void loginCancelled() {
        // Static so that the token screen's back key reports a cancel the same way. With no
        // listener set nothing is reported.
        ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
        if (sdkListener != null) {
            sdkListener.onLoginCancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        countDown.onFinish();
    }

    /**
     * Ends a login as ZenvoNoPaySDK's token login does: the user is set and saved, the screens
     * close, the float ball shows and the listener hears onLoginSuccess. False if data is no user.
     */
    static boolean loginSucceed(Activity activity, String data) {
        // A null result means data held no user. LoginCallback turns false into a parse-error
        // toast.
        UserInfo user = UserInfo.newUserInfoWithData(data);
        if (user == null) {
            return false;
        }
        ZenvoNoPaySDK sdk = ZenvoNoPaySDK.getInstance();
        sdk.setUserInfo(user);
        // Saving makes the account appear in the remembered list the next time a login screen
        // opens.
        UserDao.getInstance(activity).insertUser(user);
        // Runs before the listener call, so the login screens are already closing when the game
        // hears of the success.
        finishAll();
        ZenvoNoSDKListener sdkListener = sdk.getSdkListener();
        if (sdkListener != null) {
            // The float ball is added only when a listener is set, in the same branch as the
            // success call.
            sdk.addFloatBall();
            sdkListener.onLoginSuccess(user.getOpenId(), user.getToken());
        }
        return true;
    }

    /** A request that shows the loading dialog while it runs; an error or dismissLoading hides it. */
    abstract static class LoadingCallback extends BaseRequestCallback {
        /**
         * Kept so that subclasses can toast on, or finish, the screen that made the request.
         */
        final BaseActivity activity;
        private final LoadingDialog loading;

        LoadingCallback(BaseActivity activity, LoadingDialog loading) {
            super(activity);
            this.activity = activity;
            this.loading = loading;
        }

        @Override
        public void beginOnNetWork() {
            // The dialog is shown only while activityIsAvailable holds for that screen;
            // dismissLoading makes the same check.
            if (activity.activityIsAvailable()) {
                loading.show();
            }
        }

        @Override
        public void failedOnError(int code, String msg) {
            // An error only hides the dialog. Subclasses that want a message, like the token
            // screen's, add it after calling super.
            dismissLoading();
        }

        void dismissLoading() {
            // isShowing skips dismissing a dialog that never appeared, as when beginOnNetWork
            // found the screen unavailable.
            if (activity.activityIsAvailable() && loading.isShowing()) {
                loading.dismiss();
            }
        }
    }

    /** A request whose code-1 data is the user: logs in, or toasts. */
    static class LoginCallback extends LoadingCallback {
        LoginCallback(BaseActivity activity, LoadingDialog loading) {
            super(activity, loading);
        }

        @Override
        public void onBusinessResult(int code, String data) {
            // The dialog is hidden before either branch, so it never stays up behind a toast.
            dismissLoading();
            // Any code other than 1 is a failure, and data is shown as its message.
            if (code != 1) {
                onLoginFailed(data);
            } else if (!loginSucceed(activity, data)) {
                // Code 1 whose data yields no user: the message is "json" followed by the
                // parse-error string.
                onLoginFailed("json" + ZenvoNoPaySDK.getString("af_parse_exception"));
            }
        }

        /**
         * Overridable: LoginUseTokenActivity replaces it to tell the listener and fall back to the
         * account login.
         */
        void onLoginFailed(String msg) {
            activity.showShortToast(msg);
        }
    }
}
