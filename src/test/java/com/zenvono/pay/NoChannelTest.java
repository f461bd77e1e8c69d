/*
 * Drives the SDK's own account screens, floating ball, heartbeat, dialogs and queries under
 * Robolectric against StubServer, with a real host Activity whose lifecycle the tests pause,
 * resume and destroy. Each test sets the server's answers first, then calls the SDK as the game
 * would. It then checks the listener callbacks recorded in callbacks, the screens started, the
 * dialogs shown and the server's hit counts. Most tests start from passwordLogin, which registers
 * an account on the server over HTTP, runs init only on its first call, and logs in on a
 * LoginActivity until the first NoticeDialog shows. The timing checks compare heartbeat counts
 * read from StubServer before and after a pump.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.activity.CardActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.activity.SonAccountActivity;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.adapter.SubAccountAdapter;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.entity.BallConfig;
import com.zenvono.pay.utils.PreferenceUtils;
import com.zenvono.sdk.tencent.R;
import com.zenvono.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;

/**
 * The SDK's own flows, on the build without the Tencent channel (com.zenvono.sdk.Dispatcher off the class path;
 * surefire's no-channel execution runs this class alone).
 */
public class NoChannelTest extends HostTest {

    /**
     * Path of the heartbeat request whose hits StubServer counts; the timing checks take one count
     * before a pump and one after it.
     */
    private static final String HEARTBEAT = "msa/v4/app/heartbeat";

    /**
     * Kept so the tests can pause, resume, stop and destroy the game's Activity and then check how
     * the ball and the heartbeat react.
     */
    private ActivityController<Activity> gameController;

    @Before
    public void gameWithLifecycle() {
        // setup() creates, starts and resumes the Activity before each test, so the SDK is handed
        // a live, resumed game and a later pause is a real lifecycle step.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @Test
    public void loginOpensLoginScreenThenBallRealNamePromptAndNotices() {
        StubServer.setNeeds(false, true, false);
        init();
        sdk.anfanLogin(game);
        LoginActivity login = nextScreen(LoginActivity.class);
        // The register link on the login screen must lead to RegisterActivity, which nextScreen
        // checks.
        click(login, R.id.tv_register);
        RegisterActivity register = nextScreen(RegisterActivity.class);
        // The test types no username, so registration uses whatever name the register screen fills
        // in; the test waits until that field is non-empty before typing the password.
        await(() -> !text(register, R.id.et_username).isEmpty());
        type(register, R.id.et_pwd, "secret12");
        click(register, R.id.btn_register);
        // A successful register reports onLoginSuccess, finishes the login screen that was behind
        // it and sets isAdd for the floating ball.
        await(() -> last().startsWith("onLoginSuccess"));
        assertTrue(login.isFinishing());
        assertTrue(ZenvoNoPaySDK.isAdd);

        // The real-name prompt must be the latest dialog first; the notice dialog only becomes the
        // latest after the prompt is cancelled, so these steps must stay in this order.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        ShadowDialog.getLatestDialog().cancel();
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertEquals("公告", text(ShadowDialog.getLatestDialog(), R.id.tv_notice_title));
    }

    @Test
    public void savedUserLogsInByTokenOrOnItsScreenWhenAutoLoginIsOff() {
        StubServer.setHeartbeatInterval(1000); // below 2000 ms: the SDK keeps the config's 3 s
        String name = passwordLogin();
        int first = StubServer.hits(HEARTBEAT);
        await(() -> StubServer.hits(HEARTBEAT) > first); // the next login comes just after a heartbeat
        sdk.anfanLogin(game);
        await(() -> count("onLoginSuccess") == 2);
        // With auto-login on, the second login uses the saved account and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // One heartbeat every 3 s (the server's interval) after the second login, the first 2 s after it.
        long start = System.currentTimeMillis();
        int beats = StubServer.hits(HEARTBEAT);
        pump(9000);
        int more = StubServer.hits(HEARTBEAT) - beats;
        // Allows one beat per 3000 ms plus the 2000 ms head start: if the measured span is 9000
        // ms, up to 3 beats pass (3 × 3000 = 9000 ≤ 11000) and 4 fail (12000 > 11000); at least
        // one beat must arrive.
        assertTrue(more + " heartbeats", more >= 1 && more * 3000 <= System.currentTimeMillis() - start + 2000);

        sdk.anfanViewUserInfo(game);
        // Turning the auto-login toggle off in the user centre makes the next anfanLogin open
        // LoginUseTokenActivity for the saved name instead of logging in silently.
        UCenterActivity ucenter = nextScreen(UCenterActivity.class);
        ((CompoundButton) ucenter.findViewById(R.id.tb_auto_login)).setChecked(false);
        sdk.anfanLogin(game);
        LoginUseTokenActivity screen = nextScreen(LoginUseTokenActivity.class);
        assertEquals(name, screen.getIntent().getStringExtra("username"));
        // Confirming on the token screen must produce the third onLoginSuccess.
        click(screen, R.id.btn_login);
        await(() -> count("onLoginSuccess") == 3);
    }

    @Test
    public void logoutAndTheGameLifecycleHideShowAndReleaseTheBall() {
        PreferenceUtils.putInt(game, BallConfig.KEY_LOGIN_SECONDS, 57); // a minute of play at the third heartbeat
        StubServer.setHeartbeatInterval(2500); // 2.5 s a beat: 57, 59.5, 62
        passwordLogin();
        // Pausing the game must clear isAdd and resuming must set it again.
        gameController.pause();
        assertFalse(ZenvoNoPaySDK.isAdd);
        gameController.resume();
        assertTrue(ZenvoNoPaySDK.isAdd);
        await(() -> StubServer.hits(HEARTBEAT) > 0);
        // The test waits for the first beat and then pumps one more 2.5 s interval, so the later
        // beats that take the saved seconds past a minute can show the popup reminder.
        pump(2500);
        await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("新活动上线啦", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()).getText().toString());
        // The stored play time must read exactly 62, the value after the third beat.
        assertEquals(62, PreferenceUtils.getInt(game, BallConfig.KEY_LOGIN_SECONDS, 0));
        // Paused with the reminder showing and back 2 s later: the ball stays out its whole 4 s after the resume.
        View ball = null;
        // Scans every view the shadow window manager holds; because the conditional keeps the
        // earlier value on a miss, the last view that contains iv_float_ball becomes the ball.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            ball = v.findViewById(R.id.iv_float_ball) != null ? v : ball;
        }
        // The layout params are held by reference, so reading at.x after the pause and resume
        // shows whether the ball window moved.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        int x = at.x;
        gameController.pause();
        pump(1000);
        gameController.resume();
        pump(1500);
        assertEquals(x, at.x);

        // Logout goes through LogoutDialog, and its logout button must report onLogout and clear
        // isAdd.
        sdk.anfanLogout(game);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertTrue(logout instanceof LogoutDialog);
        click(logout, R.id.af_btn_logout);
        assertEquals("onLogout", last());
        assertFalse(ZenvoNoPaySDK.isAdd);
        // 4.5 s is longer than the 2.5 s beat interval set above, so any heartbeat still running
        // would add at least one hit before the counts are compared.
        int beats = StubServer.hits(HEARTBEAT);
        pump(4500); // past the ball's auto-hide, which the dismissed reminder asks for again
        assertEquals("the heartbeat goes on after the logout", beats, StubServer.hits(HEARTBEAT));

        // A fresh login brings the ball back; the full pause, stop and destroy chain must then
        // clear isAdd, and no hit may arrive over 3.5 s, which is more than one 2.5 s interval.
        passwordLogin();
        gameController.pause().stop().destroy();
        assertFalse(ZenvoNoPaySDK.isAdd);
        beats = StubServer.hits(HEARTBEAT);
        pump(3500);
        assertEquals("the heartbeat goes on after the game's destroy", beats, StubServer.hits(HEARTBEAT));
    }

    @Test
    public void preventWallowQueryAnswersWhetherTheUserIsAnAdult() {
        init();
        // Before any login the query must report result 0; after passwordLogin the same query must
        // report result 1.
        sdk.preventWallowQuery(game);
        assertTrue(last(), last().contains("\"result\":0"));
        passwordLogin();
        sdk.preventWallowQuery(game);
        assertTrue(last(), last().contains("\"result\":1"));
    }

    @Test
    public void realNameRegisterVerifiesInItsDialog() {
        passwordLogin();
        StubServer.answerNext("api/user/attest", 0); // refused: the dialog stays, and closing it reports the failure
        Dialog refused = submitRealName();
        // The refused answer must show its code as a toast while the dialog is still open.
        await(() -> "特殊返回码 0".equals(ShadowToast.getTextOfLatestToast()));
        click(refused, R.id.btn_cancel);
        assertTrue(last(), last().contains("\"status\":\"fail\""));
        // The second submit gets the server's normal answer: success is reported and the dialog
        // closes without any click.
        Dialog dialog = submitRealName();
        await(() -> last().contains("\"status\":\"success\""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openSdkActivityOpensEachScreen() {
        passwordLogin();
        // Each array index is the type passed to openSDKActivity; the null at index 3 marks a type
        // that must start nothing.
        Class<?>[] screens = {UCenterActivity.class, MessageActivity.class, WebActivity.class, null, CardActivity.class,
                GameGiftBagActivity.class};
        shadowOf(app).checkActivities(true); // as a device: a start that names no screen throws
        // The bound includes screens.length, so type 6, one past the table, is tried as well; like
        // the null entry, it must leave no started activity.
        for (int type = 0; type <= screens.length; type++) {
            sdk.openSDKActivity(game, type);
            if (type < screens.length && screens[type] != null) {
                // asSubclass narrows the Class<?> entry so that nextScreen receives an Activity
                // type.
                nextScreen(screens[type].asSubclass(Activity.class));
            } else {
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
    }

    @Test
    public void roleUpgradeReportsTheNewLevel() {
        passwordLogin();
        sdk.setRoleData(game, "r1", "勇者", 10, "z1", "一区");
        // roleUpgrade follows setRoleData only after the role is stored in the user info, hence
        // the wait on getRole.
        await(() -> sdk.getUserInfo().getRole() != null);
        sdk.roleUpgrade(game, 11, "11级");
        // The reported role must read zone, role id, the new level 11 and the role name.
        await(() -> "z1 r1 11 勇者".equals(reportedRole()));
    }

    @Test
    public void switchedSubAccountLogsInOnTheNextLogin() {
        passwordLogin();
        sdk.anfanViewUserInfo(game);
        // The change-user button in the user centre opens SonAccountActivity.
        click(nextScreen(UCenterActivity.class), R.id.bt_change_user);
        SonAccountActivity subs = nextScreen(SonAccountActivity.class);
        ListView list = subs.findViewById(R.id.anfan_list);
        // adapter(list) counts one account, while list.getAdapter() is asked for position 1, so
        // the create button sits in the row after the accounts; clicking it grows the list to two.
        await(() -> adapter(list).getCount() == 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_create_son_account).performClick();
        await(() -> adapter(list).getCount() == 2);
        // Choosing row 1 and confirming must report onChangeUser and finish the screen; the next
        // login must then carry that sub account's nickname.
        list.performItemClick(null, 1, 1);
        click(ShadowDialog.getLatestDialog(), R.id.af_tv_affirm);
        assertEquals("onChangeUser", last());
        assertTrue(subs.isFinishing());
        String chosen = ((SubAccountAdapter) adapter(list)).getAccount(1).getNickname();
        sdk.anfanLogin(game);
        await(() -> count("onLoginSuccess") == 2);
        assertEquals(chosen, sdk.getUserInfo().getSub_nickname());
    }

    /** The game's real-name call, the dialog filled in and submitted. */
    private Dialog submitRealName() {
        // The dialog type is asserted before typing, so if another dialog is the latest one the
        // test fails here and not at a field lookup.
        sdk.realNameRegister(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameDialog);
        type(dialog, R.id.et_real_name, "张三");
        type(dialog, R.id.et_id_number, "11010519491231002X");
        click(dialog, R.id.btn_affirm);
        return dialog;
    }

    /**
     * Init, then a password login on the login screen to an account that the server holds, until the first notice
     * shows (left open, so the notices that follow it wait); gives the name.
     */
    private String passwordLogin() {
        // The name carries the callback count, so repeated calls in one test register different
        // accounts; the first call, made before init, uses player0.
        String name = "player" + callbacks.size();
        // Registers the account on the server directly over HTTP so the login below can find it;
        // any failure ends the test with IllegalStateException.
        try (InputStream in = new URL(server + "api/account/register?username=" + name + "&password=secret12").openStream()) {
            in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // init runs only while no callback has been recorded, so a second call logs in again on
        // the same init.
        if (callbacks.isEmpty()) {
            init();
        }
        // The success count taken before the click lets the wait require exactly one more login,
        // however many came earlier.
        long logins = count("onLoginSuccess");
        // The login screen is built with Robolectric and set up directly, not started through
        // anfanLogin.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, name);
        type(login, R.id.et_pwd, "secret12");
        click(login, R.id.btn_login);
        await(() -> count("onLoginSuccess") == logins + 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        return name;
    }
}
