package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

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
import com.zenvono.pay.dialog.BindPhoneDialog;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.view.RedPointView;
import com.zenvono.sdk.tencent.R;
import com.zenvono.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;

/**
 * The SDK's own flows, on the build without the Tencent channel (com.zenvono.sdk.Dispatcher off the class path;
 * surefire's no-channel execution runs this class alone).
 */
public class NoChannelTest extends HostTest {

    private ActivityController<Activity> gameController;

    @Before
    public void gameWithLifecycle() {
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    /** As the game's destroy does, so the next test builds the ball anew. */
    @After
    public void gameDestroyed() {
        ZenvoNoPaySDK.isAdd = false;
        FloatBallManager.getInstance().release();
    }

    @Test
    public void loginOpensLoginScreenThenBallHeartbeatPromptsAndNotices() {
        StubServer.setNeeds(true, true, false);
        init();
        sdk.anfanLogin(game);
        LoginActivity login = nextScreen(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = nextScreen(RegisterActivity.class);
        await(() -> !text(register, R.id.et_username).isEmpty());
        type(register, R.id.et_pwd, "secret12");
        click(register, R.id.btn_register);
        await(() -> last().startsWith("onLoginSuccess"));
        assertTrue(login.isFinishing());
        assertTrue(ZenvoNoPaySDK.isAdd);
        RedPointView point = redPoint();
        await(() -> point.getVisibility() == View.VISIBLE);

        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindPhoneDialog);
        bind.cancel();
        await(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        ShadowDialog.getLatestDialog().cancel();
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertEquals("公告", text(ShadowDialog.getLatestDialog(), R.id.tv_notice_title));
    }

    @Test
    public void savedUserLogsInByTokenOrOnItsScreenWhenAutoLoginIsOff() {
        String name = passwordLogin();
        sdk.anfanLogin(game);
        await(() -> count("onLoginSuccess") == 2);
        assertNull(shadowOf(app).getNextStartedActivity());

        sdk.anfanViewUserInfo(game);
        UCenterActivity ucenter = nextScreen(UCenterActivity.class);
        ((CompoundButton) ucenter.findViewById(R.id.tb_auto_login)).setChecked(false);
        sdk.anfanLogin(game);
        LoginUseTokenActivity screen = nextScreen(LoginUseTokenActivity.class);
        assertEquals(name, screen.getIntent().getStringExtra("username"));
        click(screen, R.id.btn_login);
        await(() -> count("onLoginSuccess") == 3);
    }

    @Test
    public void logoutAndTheGameLifecycleHideShowAndReleaseTheBall() {
        passwordLogin();
        gameController.pause();
        assertFalse(ZenvoNoPaySDK.isAdd);
        gameController.resume();
        assertTrue(ZenvoNoPaySDK.isAdd);

        sdk.anfanLogout(game);
        Dialog logout = ShadowDialog.getLatestDialog();
        assertTrue(logout instanceof LogoutDialog);
        click(logout, R.id.af_btn_logout);
        assertEquals("onLogout", last());
        assertFalse(ZenvoNoPaySDK.isAdd);
        pump(2500);
        assertTrue("the heartbeat goes on with the ended token", ShadowDialog.getLatestDialog() == logout);

        passwordLogin();
        Dialog notice = ShadowDialog.getLatestDialog();
        gameController.pause().stop().destroy();
        assertFalse(ZenvoNoPaySDK.isAdd);
        StubServer.answerNext("msa/v4/app/heartbeat", 102);
        pump(2500);
        assertTrue("the heartbeat goes on after the game's destroy", ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void preventWallowQueryAnswersWhetherTheUserIsAnAdult() {
        init();
        sdk.preventWallowQuery(game);
        assertTrue(last(), last().contains("\"result\":0"));
        passwordLogin();
        sdk.preventWallowQuery(game);
        assertTrue(last(), last().contains("\"result\":1"));
    }

    @Test
    public void realNameRegisterVerifiesInItsDialog() {
        passwordLogin();
        sdk.realNameRegister(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameDialog);
        type(dialog, R.id.et_real_name, "张三");
        type(dialog, R.id.et_id_number, "11010519491231002X");
        click(dialog, R.id.btn_affirm);
        await(() -> last().startsWith("onRealNameRegister"));
        assertTrue(last(), last().contains("\"status\":\"success\""));
    }

    @Test
    public void openSdkActivityOpensEachScreen() {
        passwordLogin();
        Class<?>[] screens = {UCenterActivity.class, MessageActivity.class, WebActivity.class, null, CardActivity.class,
                GameGiftBagActivity.class};
        for (int type = 0; type < screens.length; type++) {
            if (screens[type] != null) {
                sdk.openSDKActivity(game, type);
                nextScreen(screens[type].asSubclass(Activity.class));
            }
        }
    }

    @Test
    public void roleUpgradeReportsTheNewLevel() {
        passwordLogin();
        sdk.setRoleData(game, "r1", "勇者", 10, "z1", "一区");
        await(() -> sdk.getUserInfo().getRole() != null);
        sdk.roleUpgrade(game, 11, "11级");
        await(() -> sdk.getUserInfo().getRole().roleLevel == 11);
    }

    @Test
    public void switchedSubAccountLogsInOnTheNextLogin() {
        passwordLogin();
        sdk.anfanViewUserInfo(game);
        click(nextScreen(UCenterActivity.class), R.id.bt_change_user);
        SonAccountActivity subs = nextScreen(SonAccountActivity.class);
        ListView list = subs.findViewById(R.id.anfan_list);
        await(() -> adapter(list).getCount() == 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_create_son_account).performClick();
        await(() -> adapter(list).getCount() == 2);
        list.performItemClick(null, 1, 1);
        click(ShadowDialog.getLatestDialog(), R.id.af_tv_affirm);
        assertEquals("onChangeUser", last());
        assertTrue(subs.isFinishing());
        String chosen = ((SubAccountAdapter) adapter(list)).getAccount(1).getNickname();
        sdk.anfanLogin(game);
        await(() -> count("onLoginSuccess") == 2);
        assertEquals(chosen, sdk.getUserInfo().getSub_nickname());
    }

    /**
     * Init, then a password login on the login screen to an account that the server holds, until the first notice
     * shows (left open, so the notices that follow it wait); gives the name.
     */
    private String passwordLogin() {
        String name = "player" + callbacks.size();
        try (InputStream in = new URL(server + "api/account/register?username=" + name + "&password=secret12").openStream()) {
            in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (callbacks.isEmpty()) {
            init();
        }
        long logins = count("onLoginSuccess");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, name);
        type(login, R.id.et_pwd, "secret12");
        click(login, R.id.btn_login);
        await(() -> count("onLoginSuccess") == logins + 1);
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        return name;
    }

    private RedPointView redPoint() {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.iv_float_ball) != null) {
                ViewGroup layout = (ViewGroup) v.findViewById(R.id.iv_float_ball).getParent();
                return (RedPointView) layout.getChildAt(layout.getChildCount() - 1);
            }
        }
        throw new AssertionError("no float ball");
    }
}
