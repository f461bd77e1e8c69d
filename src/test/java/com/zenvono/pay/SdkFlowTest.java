/*
 * Exercises the channel build with YSDKApi on the class path: init from manifest keys and server
 * config, the permission request, channel login, pay through YSDK or through the SDK's own pay
 * screen and web cashier, logout, role checks and event reporting. Tests log in through HostTest
 * helpers and then assert on the recorded callbacks, on the screens and toasts Robolectric
 * captures, and on StubServer's hits and stored events. The pay helpers chain together: payScreen
 * places an order and returns GamePay4TencentActivity, payTypes opens its method list, and
 * weChatH5Pay fetches the cashier page over HTTP and replays the page's call through payResult.
 */
package com.zenvono.pay;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GamePay4TencentActivity;
import com.zenvono.pay.activity.TencentPayTypeActivity;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkFlowTest extends HostTest {

    @Test
    public void initTakesManifestKeysAndServerConfig() {
        // With no pre-init URL, paths resolve against the default base shown in the first
        // assertion; the test then points ServerApi at StubServer before init.
        ServerApi.setPreInitUrl(null);
        assertEquals("https://sdk.example/api/app/preinit", ServerApi.getURL("api/app/preinit"));
        ServerApi.setPreInitUrl(server);
        init();
        // A full init must add only onInitSuccess, and the channel id and app key must come from
        // the manifest.
        assertEquals("[onInitSuccess]", callbacks.toString());
        assertEquals("1", sdk.getChannelID());
        assertEquals("example-app-key", sdk.getCPInfo().getAppKey());
        // The service page arrives in the server config some time after init returns, hence the
        // wait.
        await(() -> (server + "page/service").equals(SdkConfig.getServicePage()));
    }

    @Test
    public void initWithoutPermissionsAsksForThemThenConfigures() {
        // With the two permissions not yet granted, init starts CheckPermissionActivity, which
        // carries both in its permissions extra and requests them.
        sdk.init(game, listener);
        CheckPermissionActivity screen = nextScreen(CheckPermissionActivity.class);
        String[] both = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
        assertArrayEquals(both, screen.getIntent().getStringArrayExtra("permissions"));
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(both, asked.requestedPermissions);
        // The permissions are granted in the shadow application and the result is then handed to
        // the screen directly, which must finish it and let the configuration go on.
        shadowOf(app).grantPermissions(both);
        screen.onRequestPermissionsResult(asked.requestCode, both, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        await(() -> (server + "page/service").equals(SdkConfig.getServicePage()));
    }

    @Test
    public void loginThroughTencent() {
        login();
        assertEquals("onInitSuccess", callbacks.get(0));
        assertTrue(sdk.isLogin());
        UserInfo user = sdk.getUserInfo();
        // The saved account must match the logged-in one; status 1 is what a login stores, and
        // logoutAndChangeAccount expects 0 after a logout.
        assertFalse(user.getOpenId().isEmpty());
        assertEquals("onLoginSuccess [" + user.getOpenId() + ", " + user.getToken() + "]", callbacks.get(1));
        assertEquals(user.getOpenId(), sdk.getOpenId());
        UserInfo saved = UserDao.getInstance(app).getAllUserInfo().get(0);
        assertEquals(user.getId(), saved.getId());
        assertEquals(user.getToken(), saved.getToken());
        assertEquals(1, saved.getStatus());

        // A login that YSDK fails, then one that the server refuses, each ends in onLoginFailure.
        YSDKApi.failNextLogin();
        sdk.anfanLogin(game);
        // Each attempt clicks qq_login in the SDK's login dialog; the failed YSDK login and the
        // refused server answer must each add one onLoginFailure, giving two.
        ShadowDialog.getLatestDialog().findViewById(com.zenvono.sdk.tencent.R.id.qq_login).performClick();
        await(() -> last().startsWith("onLoginFailure"));
        StubServer.answerNext("api/account/oauth/login", 0);
        sdk.anfanLogin(game);
        ShadowDialog.getLatestDialog().findViewById(com.zenvono.sdk.tencent.R.id.qq_login).performClick();
        await(() -> count("onLoginFailure") == 2);
    }

    @Test
    public void payThroughYsdkOrTheSdkScreen() throws Exception {
        loginWithRole();
        // Without a prepared recharge the YSDK pay ends in onPayCancel; after payNextRecharge it
        // must succeed with an order number of ZN and digits.
        assertEquals("onPayCancel", pay());
        YSDKApi.payNextRecharge();
        assertTrue(callbacks.toString(), pay().matches("onPaySuccess \\[ZN\\d+\\]"));

        StubServer.setIap(false);
        // After setIap(false), pay opens GamePay4TencentActivity, which shows the order's goods
        // name and lists the method types, with wechat first.
        GamePay4TencentActivity screen = payScreen();
        assertEquals("月卡", ((TextView) screen.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("wechat", sdk.getPayMethodList().get(0).getType());
        // The count stays at four, so opening the pay screen reports nothing to the listener.
        assertEquals(4, callbacks.size());
        TencentPayTypeActivity types = payTypes(screen);
        // Choosing ll_qqqb shows pay_only_wechat and finishes the type screen with result code 1.
        click(types, R.id.ll_qqqb);
        assertEquals(app.getString(R.string.pay_only_wechat), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(types).getResultCode());
        assertTrue(types.isFinishing());
        // Choosing ll_wx must show no new toast, which the toast count before and after confirms,
        // and must finish the type screen.
        int toasts = ShadowToast.shownToastCount();
        types = payTypes(screen);
        click(types, R.id.ll_wx);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(types.isFinishing());
        // Makes the package manager resolve a text ACTION_SEND to com.tencent.mm before the web
        // pay runs.
        Intent weChat = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(weChat.setType("text/*"), new ResolveInfo());
        // The first web pay ends in onPayFailure; after payNextOrder the next one must end in
        // onPaySuccess.
        assertTrue(callbacks.toString(), weChatH5Pay(screen).matches("onPayFailure \\[ZN\\d+\\]"));
        StubServer.payNextOrder();
        assertTrue(callbacks.toString(), weChatH5Pay(payScreen()).matches("onPaySuccess \\[ZN\\d+\\]"));

        screen = payScreen();
        sdk.setSdkListener(null); // the page's result with no listener: the screens close all the same
        payResult(screen, true, "支付成功", "{\"sn\":\"ZN1\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutAndChangeAccount() {
        login();
        // The logout confirmation in this build is a plain AlertDialog, so its positive button is
        // clicked.
        sdk.anfanLogout(game);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> callbacks.contains("onLogout"));
        assertFalse(sdk.isLogin());
        assertEquals(0, UserDao.getInstance(app).getAllUserInfo().get(0).getStatus());
        // changeAccount after the logout must report onChangeUser as the latest callback.
        sdk.changeAccount(game);
        assertEquals("onChangeUser", callbacks.get(callbacks.size() - 1));
    }

    @Test
    public void roleIsCheckedAndReported() {
        login();
        // A pay before any role is set is refused with order_need_role; each call after it, with
        // an empty role id, zone id or level, shows its own message.
        sdk.anFanPay(game, new OrderInfo("cp-1", "钻石", "60钻石", "6"), server + "notify");
        assertEquals(app.getString(R.string.order_need_role), ShadowToast.getTextOfLatestToast());
        sdk.setRoleData(game, "", "勇者", 1, "z1", "一区");
        assertEquals(app.getString(R.string.role_id_illegal), ShadowToast.getTextOfLatestToast());
        sdk.setRoleData(game, "r1", "勇者", 1, "", "一区");
        assertEquals(app.getString(R.string.zone_id_illegal), ShadowToast.getTextOfLatestToast());
        sdk.roleUpgrade(game, 2, "");
        assertEquals(app.getString(R.string.role_level_is_not_empty), ShadowToast.getTextOfLatestToast());
        // After 1.5 s there must still be only the two callbacks from init and login and no
        // report_role hit, so rejected calls reach neither the listener nor the server.
        pump(1500);
        assertEquals(2, callbacks.size());
        assertEquals(0, StubServer.hits("api/user/report_role"));
        sdk.setRoleData(game, "r1", "勇者", 1, "z1", "一区");
        await(() -> "z1 r1 1 勇者".equals(reportedRole()));
    }

    @Test
    public void eventsReachTheServer() throws Exception {
        login();
        // The two events may reach the server in any order, so they are compared as a set;
        // firstSpecialAction, called with null, has no data field, and optString turns that into
        // an empty string.
        sdk.onEvent(game, "level_up", Collections.singletonMap("level", "2"));
        sdk.firstSpecialAction(game, null);
        await(() -> StubServer.events().size() == 2);
        Set<String> got = new HashSet<>();
        for (JSONObject e : StubServer.events()) {
            got.add(e.getString("event") + " " + e.optString("data"));
        }
        assertEquals(new HashSet<>(Arrays.asList("level_up {\"level\":\"2\"}", "firstSpecialAction ")), got);
        // After hideChangeAccount the user centre's change-user button must be GONE.
        sdk.hideChangeAccount();
        sdk.anfanViewUserInfo(game);
        assertEquals(View.GONE, nextScreen(UCenterActivity.class).findViewById(R.id.bt_change_user).getVisibility());
    }

    private GamePay4TencentActivity payScreen() {
        // The pay screen starts only after a server round trip, so the test waits for any started
        // activity before nextScreen takes it.
        sdk.anFanPay(game, new OrderInfo("cp-2", "月卡", "30天", "30"), server + "notify");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextScreen(GamePay4TencentActivity.class);
    }

    private TencentPayTypeActivity payTypes(GamePay4TencentActivity screen) {
        click(screen, R.id.rl_pay_type);
        return nextScreen(TencentPayTypeActivity.class);
    }

    /** WeChat pay loads the cashier page in the screen's WebView; its script's call reaches the page's bridge. */
    private String weChatH5Pay(GamePay4TencentActivity screen) throws Exception {
        // n is the callback count before the click, so callbacks.get(n) is the result this pay
        // adds.
        int n = callbacks.size();
        screen.findViewById(R.id.btn_affirm).performClick();
        WebView web = screen.findViewById(R.id.web_view);
        // The shadow WebView runs no page or script, so the loaded cashier URL is fetched over
        // HTTP and read as UTF-8.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), UTF_8);
        }
        // Takes the arguments of the page's window.sdk.payResult call from its script tag and
        // parses them as a JSON array of ok, message and data.
        Matcher script = Pattern.compile("window\\.sdk\\.payResult\\((.*)\\)</script>").matcher(page);
        assertTrue(page, script.find());
        JSONArray args = new JSONArray("[" + script.group(1) + "]");
        payResult(screen, args.getBoolean(0), args.getString(1), args.getString(2));
        await(() -> callbacks.size() > n);
        return callbacks.get(n);
    }

    /** The page's call of the screen's window.sdk.payResult. */
    private static void payResult(GamePay4TencentActivity screen, boolean ok, String msg, String data) throws Exception {
        // Fetches the object the screen registered under "sdk" and calls its payResult by
        // reflection, as the page's script would; setAccessible lets the call go through even when
        // the bridge class is not public.
        Object bridge = shadowOf((WebView) screen.findViewById(R.id.web_view)).getJavascriptInterface("sdk");
        Method payResult = bridge.getClass().getMethod("payResult", boolean.class, String.class, String.class);
        payResult.setAccessible(true);
        payResult.invoke(bridge, ok, msg, data);
    }
}
