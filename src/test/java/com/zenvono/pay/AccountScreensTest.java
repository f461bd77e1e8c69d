/*
 * End-to-end account flows on the HostTest harness: registration, password login, logout with its
 * token, one-key login by SMS, phone binding with password reset, and a forced update. Each test
 * drives screens and dialogs built by Robolectric and steers the server through StubServer. It
 * checks the recorded listener callbacks, the SDK's signed-in user and the users UserDao saved.
 * The private helpers register a new account, open the token login screen, and look up a saved
 * user by name.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.zenvono.pay.activity.ForgetPWDActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginOneKeyActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.dialog.BindPhoneDialog;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.sdk.tencent.R;
import com.zenvono.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class AccountScreensTest extends HostTest {

    private static final String PHONE = "13800138000";
    /**
     * The path StubServer counts for one-key login polls. Comparing its hit count before and after
     * a pause shows whether polling stopped.
     */
    private static final String ONE_KEY_POLL = "api/account/onekey/login";

    @Test
    public void registerThenLoginScreenRefusesBadInputAndABrokenAnswer() throws Exception {
        String name = register("secret12");
        UserInfo user = sdk.getUserInfo();
        assertEquals(name, user.getUsername());
        assertEquals("onLoginSuccess [" + user.getOpenId() + ", " + user.getToken() + "]", last());
        // The saved user's status is 1 after registering; the logout test below sees it drop to 0.
        assertEquals(1, saved(name).status);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the login is refused before any request, since the toast is
        // checked without waiting.
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.need_username_and_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, name);
        type(login, R.id.et_pwd, "wrong12");
        click(login, R.id.btn_login);
        // The server's refusal text for the wrong password is what gets toasted.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_pwd, "secret12");
        StubServer.answerNext("api/account/login", 1); // success, with no user in its data
        click(login, R.id.btn_login);
        // A success code with no user in its data is reported as a parse failure: the toast joins
        // "json" with the parse-exception string, no second onLoginSuccess follows, and the screen
        // stays open.
        await(() -> ("json" + app.getString(R.string.af_parse_exception)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("onLoginSuccess"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logoutDialogEndsTheTokenThatTokenLoginThenRefuses() throws Exception {
        String name = register("secret12");
        String token = sdk.getUserInfo().getToken();
        new LogoutDialog(game).show();
        Dialog logout = ShadowDialog.getLatestDialog();
        click(logout, R.id.af_btn_logout);
        assertFalse(logout.isShowing());
        assertFalse(sdk.isLogin());
        assertEquals(0, saved(name).status);
        pump(300);

        // The token kept from before logout is tried again. The server refuses it, a failure
        // callback follows, and the password login screen opens with the name filled in.
        click(tokenScreen(name, token), R.id.btn_login);
        await(() -> last().startsWith("onLoginFailure"));
        assertEquals("onLoginFailure [登录已失效，请重新登录]", last());
        LoginActivity login = nextScreen(LoginActivity.class);
        assertEquals(name, text(login, R.id.et_username));
    }

    @Test
    public void oneKeyLoginPollsUntilTheSmsArrivesOrItsTimeout() throws Exception {
        init();
        LoginOneKeyActivity refused = Robolectric.buildActivity(LoginOneKeyActivity.class).setup().get();
        // With empty permission and result arrays nothing counts as granted, so the screen toasts
        // the missing-permission tip and finishes.
        refused.onRequestPermissionsResult(256, new String[0], new int[0]); // an interrupted request: no results
        assertEquals(app.getString(R.string.af_login_msg_not_permission_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        // Granted before the second screen is built, so this flow gets past the permission check.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        LoginOneKeyActivity screen = Robolectric.buildActivity(LoginOneKeyActivity.class).setup().get();
        ShadowTelephonyManager sim = shadowOf(screen.getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46000");
        CheckBox agree = screen.findViewById(R.id.af_cb_user_agree);
        // Checked then unchecked, so the box ends clear and the login click must go through the
        // agreement dialog.
        agree.setChecked(true);
        agree.setChecked(false);
        click(screen, R.id.af_ll_promptly_login);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.af_enter_agree), text(ask, R.id.af_tv_alert_msg));
        // Confirming the dialog ticks the box and carries on with the login, which sends the SMS.
        click(ask, R.id.af_tv_affirm);
        assertTrue(agree.isChecked());
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        await(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams unanswered = sms.getLastSentTextMessageParams();
        assertEquals("10690000001", unanswered.getDestinationAddress());
        // The sent intent fires inside the lock, so the first poll starts while the server cannot
        // answer. The 10 s of looper time passes the flow's timeout before the lock is released.
        synchronized (StubServer.class) { // the server holds its answer to the first poll until the flow's timeout
            unanswered.getSentIntent().send(Activity.RESULT_OK);
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
        assertEquals(app.getString(R.string.af_ok_login_fail_tip), ShadowToast.getTextOfLatestToast());
        pump(1000);
        int polls = StubServer.hits(ONE_KEY_POLL);
        pump(2500);
        // The message is shown only on failure: the hit count must not change over the 2.5 s after
        // the timeout.
        assertEquals("polling goes on after the timeout", polls, StubServer.hits(ONE_KEY_POLL));

        click(screen, R.id.af_ll_promptly_login);
        // A second tap sends a new SMS; waiting for a different params object tells it apart from
        // the first.
        await(() -> sms.getLastSentTextMessageParams() != unanswered);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        sent.getSentIntent().send(Activity.RESULT_OK);
        pump(2500);
        // The SMS has been sent but the server has not received it, so polling finds nothing and
        // no login happens.
        assertEquals(0, count("onLoginSuccess"));
        // The server receives the SMS text from PHONE, and a later poll logs in a user whose
        // mobile is that number, saved under that same name.
        StubServer.receiveSms(PHONE, sent.getText());
        await(() -> count("onLoginSuccess") == 1);
        assertEquals(PHONE, sdk.getUserInfo().getMobile());
        assertEquals(PHONE, saved(PHONE).getMobile());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void boundPhoneResetsAForgottenPassword() throws Exception {
        String name = register("secret12");
        new BindPhoneDialog(game, true).show();
        Dialog bind = ShadowDialog.getLatestDialog();
        type(bind, R.id.et_phone, PHONE);
        click(bind, R.id.anfan_btn_getcode);
        // The code button turning disabled is the sign that the code request was accepted.
        await(() -> !bind.findViewById(R.id.anfan_btn_getcode).isEnabled());
        type(bind, R.id.et_code, StubServer.SMS_CODE);
        click(bind, R.id.anfan_bound_phone_boundbtn);
        await(() -> !bind.isShowing());
        assertEquals(PHONE, saved(name).getMobile());

        ForgetPWDActivity forget = Robolectric.buildActivity(ForgetPWDActivity.class).setup().get();
        click(forget, R.id.af_tv_find_pass_hint);
        assertEquals(app.getString(R.string.af_service_qq_copy_tip), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_phone, PHONE);
        click(forget, R.id.anfan_btn_getcode);
        await(() -> !forget.findViewById(R.id.anfan_btn_getcode).isEnabled());
        // Any code other than StubServer.SMS_CODE is refused at once, with a toast and the reset
        // fields still hidden.
        type(forget, R.id.et_code, "135790");
        click(forget, R.id.anfan_btn_next);
        assertEquals(app.getString(R.string.need_input_correct_code), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forget.findViewById(R.id.ll_resetting_pwd).getVisibility());
        type(forget, R.id.et_code, StubServer.SMS_CODE);
        click(forget, R.id.anfan_btn_next);
        assertEquals(View.VISIBLE, forget.findViewById(R.id.ll_resetting_pwd).getVisibility());
        type(forget, R.id.et_pwd, "newpass1");
        type(forget, R.id.et_again_pwd, "newpass1");
        click(forget, R.id.anfan_btn_confirm);
        await(() -> forget.isFinishing());

        // After the reset the login screen opens with the phone number as the user name.
        assertEquals(PHONE, text(nextScreen(LoginActivity.class), R.id.et_username));
    }

    @Test
    public void forcedUpdateStaysAndOpensTheDownload() {
        StubServer.setUpdate("2.0.0", true);
        init();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(text(update, R.id.tv_content).contains("2.0.0"));
        assertFalse(shadowOf(update).isCancelable());
        click(update, R.id.btn_update);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server + "files/update.apk", open.getDataString());
        // Forced, so the dialog is still showing after the download is opened.
        assertTrue(update.isShowing());
    }

    /** Registers with the server's suggested name, which logs the new account in; gives the name. */
    private String register(String password) {
        init();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waits for the name field to be filled from the server's suggestion before the password
        // is typed.
        await(() -> !text(screen, R.id.et_username).isEmpty());
        type(screen, R.id.et_pwd, password);
        click(screen, R.id.btn_register);
        await(() -> count("onLoginSuccess") == 1);
        assertTrue(screen.isFinishing());
        return text(screen, R.id.et_username);
    }

    private LoginUseTokenActivity tokenScreen(String name, String token) {
        Intent intent = new Intent(app, LoginUseTokenActivity.class).putExtra("username", name).putExtra("token", token);
        return Robolectric.buildActivity(LoginUseTokenActivity.class, intent).setup().get();
    }

    private UserInfo saved(String name) {
        // Searches every saved user in turn; a missing name fails the test instead of returning
        // null.
        for (UserInfo u : UserDao.getInstance(app).getAllUserInfo()) {
            if (name.equals(u.getUsername())) {
                return u;
            }
        }
        throw new AssertionError(name + " not saved");
    }
}
