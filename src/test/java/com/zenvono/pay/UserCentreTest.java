/*
 * Covers the user centre and the screens it opens: rows and the auto-login toggle, sharing,
 * messages, gifts, balance and records, settings, sub accounts and game downloads. Tests log in,
 * open UCenterActivity through the SDK, and walk from row to screen with open, which clicks a view
 * and takes the next started activity as the given class. Results are checked in the UI and also
 * against the server through ask, which reads its JSON answer over HTTP with the signed-in user's
 * token. Network state, the clipboard, installed packages and WebView loads come from Robolectric
 * shadows, which the tests set and read directly.
 */
package com.zenvono.pay;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.alarm.download.DownloadService;
import com.zenvono.pay.activity.BoundPhoneActivity;
import com.zenvono.pay.activity.CardActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.activity.GameGiftBagActivity;
import com.zenvono.pay.activity.LoginRecordActivity;
import com.zenvono.pay.activity.MessageActivity;
import com.zenvono.pay.activity.MessageDetailsActivity;
import com.zenvono.pay.activity.MoreGameActivity;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.activity.RealNameActivity;
import com.zenvono.pay.activity.RevisePasswordActivity;
import com.zenvono.pay.activity.SettingActivity;
import com.zenvono.pay.activity.SonAccountActivity;
import com.zenvono.pay.activity.UCenterActivity;
import com.zenvono.pay.dialog.ResetPasswordHintDialog;
import com.zenvono.pay.entity.MessageInfo;
import com.zenvono.pay.utils.PreferenceUtils;
import com.zenvono.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;

public class UserCentreTest extends HostTest {

    @Test
    public void userCentreRowsOpenTheirScreensAndAutoLoginToggles() {
        init();
        UCenterActivity none = ucenter(); // before a login: the bind and head rows stay
        click(none, R.id.tv_bind);
        click(none, R.id.rl_head);
        assertNull(shadowOf(app).getNextStartedActivity());
        sdk.anfanLogin(game);
        // Logs in through the qq_login button of the SDK's login dialog, then opens a fresh user
        // centre.
        ShadowDialog.getLatestDialog().findViewById(com.zenvono.sdk.tencent.R.id.qq_login).performClick();
        await(() -> count("onLoginSuccess") == 1);
        UCenterActivity centre = ucenter();
        TextView tip = centre.findViewById(R.id.tv_auto);
        String shown = tip.getText().toString();
        // Clicking the toggle must store isMemory as false and change the tip text below it.
        centre.findViewById(R.id.tb_auto_login).performClick();
        assertFalse(PreferenceUtils.getBoolean(app, "isMemory", true));
        assertNotEquals(shown, tip.getText().toString());
        // rows and screens are paired by index, and each click must start exactly the class at the
        // same index.
        int[] rows = {R.id.rl_recharge_record, R.id.tv_bind, R.id.rl_head, R.id.rl_kefu};
        Class<?>[] screens = {PayRecordActivity.class, BoundPhoneActivity.class, RealNameActivity.class,
                FullScreenWebActivity.class};
        Intent started = null;
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the intent from the last row, rl_kefu, whose url must be
        // the agreement page.
        assertEquals(server + "page/agreement", started.getStringExtra("url"));
    }

    @Test
    public void shareRowCopiesTheLinkOrSendsItToWeChat() {
        login();
        UCenterActivity centre = ucenter();
        // The expected share text is the af_share_text resource filled with the server's share
        // page.
        String text = app.getString(R.string.af_share_text, server + "page/share");
        // With no com.tencent.mm package installed, the chat target only shows
        // af_not_find_wechart.
        shareTo(centre, R.id.ll_weixin);
        assertEquals(app.getString(R.string.af_not_find_wechart), ShadowToast.getTextOfLatestToast());
        shareTo(centre, R.id.ll_copy);
        assertEquals(text, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // Once the package exists, the same target must start an intent for it that carries the
        // share text.
        shadowOf(app.getPackageManager()).addPackage("com.tencent.mm");
        shareTo(centre, R.id.ll_weixin);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messagesListedReadMarkedDeletedAndDetailsShown() throws Exception {
        login();
        MessageActivity inbox = open(ucenter(), R.id.rl_msg, MessageActivity.class);
        ListView list = inbox.findViewById(R.id.anfan_list);
        // The inbox loads the server's three messages.
        await(() -> adapter(list).getCount() == 3);
        // List positions here run one ahead of adapter items: clicking position 2 opens item 1,
        // whose server copy must then be marked read.
        list.performItemClick(null, 2, 2);
        MessageDetailsActivity details = nextScreen(MessageDetailsActivity.class);
        WebView web = details.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("全新服务器今日开放"));
        await(() -> messages().optJSONObject(1).optBoolean("is_read"));
        assertTrue(((MessageInfo) adapter(list).getItem(1)).isRead());

        // A long press at position 1 (item 0) starts selection; mark-read must mark item 0 and
        // leave item 2 unread.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        inbox.findViewById(R.id.tv_mark_read).performClick();
        await(() -> ((MessageInfo) adapter(list).getItem(0)).isRead());
        assertTrue(messages().optJSONObject(0).optBoolean("is_read"));
        assertFalse(messages().optJSONObject(2).optBoolean("is_read"));

        // Position 3 is item 2; the delete, once confirmed, must leave two messages in the list
        // and on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        inbox.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.af_tv_affirm).performClick();
        await(() -> adapter(list).getCount() == 2);
        assertEquals(2, messages().length());

        // The two remaining messages plus nine new ones make eleven on the server.
        for (int i = 0; i < 9; i++) {
            StubServer.sendMessage(sdk.getUserInfo().getToken(), "通知" + i);
        }
        MessageActivity firstPage = open(ucenter(), R.id.rl_msg, MessageActivity.class); // 10 of the 11
        ListView page = firstPage.findViewById(R.id.anfan_list);
        await(() -> adapter(page).getCount() == 10);
        page.getOnItemLongClickListener().onItemLongClick(page, null, 1, 1);
        firstPage.getTitleLeftText().performClick(); // all that is loaded: not the 11th
        firstPage.findViewById(R.id.tv_mark_read).performClick();
        // Mark-read covers every loaded row, up to item 9, the last one on the page.
        await(() -> ((MessageInfo) adapter(page).getItem(9)).isRead());
        page.getOnItemLongClickListener().onItemLongClick(page, null, 1, 1);
        firstPage.getTitleLeftText().performClick();
        firstPage.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.af_tv_affirm).performClick();
        // Select-all then delete empties the loaded page, but the server keeps the eleventh
        // message, still unread.
        await(() -> adapter(page).getCount() == 0);
        assertEquals(1, messages().length());
        assertFalse(messages().optJSONObject(0).optBoolean("is_read"));
    }

    @Test
    public void giftDrawnAndOutOfStockGiftRefused() {
        login();
        GameGiftBagActivity gifts = open(ucenter(), R.id.rl_gift, GameGiftBagActivity.class);
        ListView list = gifts.findViewById(R.id.anfan_list);
        // The first page lists five gifts.
        await(() -> adapter(list).getCount() == 5);
        adapter(list).getView(0, null, list).findViewById(R.id.btn_get).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.af_tv_gift_code) != null);
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.af_tv_gift_code)).getText().toString();
        // The first gift from the server must have a stock of 99 and the same code the dialog
        // showed.
        JSONObject first = ask("msa/v4/gifts", "").optJSONObject("data").optJSONArray("gifts").optJSONObject(0);
        assertEquals(99, first.optInt("stock"));
        assertEquals(first.optString("code"), code);

        // onLoadMore adds the two gifts of page 2, seven in all; item 6 is page 2's second gift,
        // with a stock of 0 and no code, so the draw is refused with a toast.
        gifts.onLoadMore();
        await(() -> adapter(list).getCount() == 7);
        adapter(list).getView(6, null, list).findViewById(R.id.btn_get).performClick();
        await(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject last = ask("msa/v4/gifts", "page=2").optJSONObject("data").optJSONArray("gifts").optJSONObject(1);
        assertEquals(0, last.optInt("stock"));
        assertEquals("", last.optString("code"));
    }

    @Test
    public void balanceRecordsCouponsAndSnsPage() throws Exception {
        StubServer.setSns(true);
        login();
        // Creates a 6 order on the server, marks it to be paid and opens its pay page, after which
        // the centre must show a balance of 6.00.
        String order = ask("api/pay/order/f/new", "fee=6").optJSONObject("data").optString("order_id");
        StubServer.payNextOrder();
        new URL(server + "page/pay?order_id=" + order).openStream().close();
        UCenterActivity centre = ucenter();
        TextView amount = centre.findViewById(R.id.tv_amount);
        await(() -> "6.00".equals(amount.getText().toString()));
        assertEquals("6.00", sdk.getUserInfo().getBalance());

        // With setSns(true), the recharge record row opens the server's sns page in
        // FullScreenWebActivity.
        FullScreenWebActivity sns = open(centre, R.id.rl_recharge_record, FullScreenWebActivity.class);
        WebView web = sns.findViewById(R.id.webView);
        assertEquals(server + "page/sns", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient(); // the page's links and loads, as the WebView reports them
        client.onPageStarted(web, server + "page/sns", null);
        // The bridge's requestToken must give the user's token while the started page is on the
        // server, and an empty string once another site's page starts.
        assertEquals(sdk.getUserInfo().getToken(), requestToken(sns));
        client.onPageStarted(web, "https://other-site.example/", null);
        assertEquals("", requestToken(sns));
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?chat_type=wpa&uin=10000")); // no QQ here
        client.shouldOverrideUrlLoading(web, "zy://sdk/setupWebClients"); // not a method marked for pages
        // Idles the main looper so the posted work runs; the screen must then be finishing and
        // must keep the same WebViewClient.
        shadowOf(sns.getMainLooper()).idle();
        assertTrue(sns.isFinishing());
        assertSame(client, shadowOf(web).getWebViewClient());
        shadowOf(app).checkActivities(false);
        // Activity checks are off again before the records screen is reached through settings and
        // rl_record.
        PayRecordActivity records = open(open(centre, R.id.rl_setting, SettingActivity.class), R.id.rl_record,
                PayRecordActivity.class);
        ListView recordList = records.findViewById(R.id.anfan_anfan_record_lv);
        await(() -> adapter(recordList).getCount() == 1);
        // The single record must be the paid order, and its time must match the yyyy-MM-dd HH:mm
        // pattern.
        assertEquals(order, ((Map<?, ?>) adapter(recordList).getItem(0)).get("order_id"));
        assertTrue(((Map<?, ?>) adapter(recordList).getItem(0)).get("time").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        CardActivity cards = open(centre, R.id.rl_card, CardActivity.class);
        ListView cardList = cards.findViewById(R.id.anfan_list);
        // The card list must show two cards.
        await(() -> adapter(cardList).getCount() == 2);
    }

    @Test
    public void settingsBindPhoneChangePasswordUnbindRealNameAndLoginRecords() throws Exception {
        login();
        SettingActivity settings = open(ucenter(), R.id.rl_setting, SettingActivity.class);
        String phone = "13800138000";
        BoundPhoneActivity bind = open(settings, R.id.rl_phone, BoundPhoneActivity.class);
        bindOrUnbind(bind, phone);
        await(bind::isFinishing);
        // The bind result is passed back to settings by hand; settings must then show 138****8000,
        // which keeps the first three and last four digits.
        assertEquals(BoundPhoneActivity.RESULT_BIND_SUCCESS, shadowOf(bind).getResultCode());
        assertEquals(phone, sdk.getUserInfo().getMobile());
        shadowOf(settings).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        assertEquals("138****8000", ((TextView) settings.findViewById(R.id.tv_phone)).getText().toString());

        RevisePasswordActivity pw = open(settings, R.id.rl_reset_Pwd, RevisePasswordActivity.class);
        // Opening the password screen shows ResetPasswordHintDialog, and its confirm button must
        // close it.
        await(() -> ShadowDialog.getLatestDialog() instanceof ResetPasswordHintDialog);
        Dialog hint = ShadowDialog.getLatestDialog();
        click(hint, R.id.anfan_btn_confirm);
        assertFalse(hint.isShowing());
        View getCode = pw.findViewById(R.id.anfan_btn_getcode);
        getCode.performClick();
        await(() -> !getCode.isEnabled());
        type(pw, R.id.et_code, StubServer.SMS_CODE);
        pw.findViewById(R.id.anfan_btn_next).performClick();
        // A correct SMS code reveals the new-password section.
        assertEquals(View.VISIBLE, pw.findViewById(R.id.ll_resetting_pwd).getVisibility());
        type(pw, R.id.et_pwd, "secret88");
        type(pw, R.id.et_again_pwd, "secret88");
        pw.findViewById(R.id.anfan_btn_confirm).performClick();
        // The password change ends in onChangeUser, and the server must then accept the new
        // password with code 1.
        await(() -> callbacks.contains("onChangeUser"));
        String name = sdk.getUserInfo().getUsername();
        assertEquals(1, ask("api/account/login", "username=" + name + "&password=secret88").optInt("code"));

        BoundPhoneActivity unbind = open(settings, R.id.rl_phone, BoundPhoneActivity.class);
        // A null phone means no number is typed, so the unbind uses the number already bound.
        bindOrUnbind(unbind, null);
        await(unbind::isFinishing);
        assertEquals(BoundPhoneActivity.RESULT_UNBIND_SUCCESS, shadowOf(unbind).getResultCode());
        assertEquals("", sdk.getUserInfo().getMobile());
        assertEquals(1, ask("api/user/sms_bind_phone", "mobile=" + phone).optInt("code")); // the number is free again

        RealNameActivity real = open(settings, R.id.rl_real_name, RealNameActivity.class);
        type(real, R.id.et_real_name, "张三");
        type(real, R.id.et_id_number, "11010519491231002X");
        real.findViewById(R.id.btn_affirm).performClick();
        await(real::isFinishing);
        // Submitting real-name details must finish the screen with result code 21 and store the
        // name in the user info.
        assertEquals(21, shadowOf(real).getResultCode());
        assertTrue(sdk.getUserInfo().isRealName());
        assertEquals("张三", sdk.getUserInfo().getRealName());

        // totalCount is static, so it is set with a null receiver.
        Field total = LoginRecordActivity.class.getDeclaredField("totalCount");
        total.setAccessible(true);
        total.setInt(null, 0); // as in a new process: no count known yet
        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The current network info is kept so that it can be restored after the offline open.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        LoginRecordActivity logins = open(settings, R.id.rl_login_record, LoginRecordActivity.class);
        View retry = logins.findViewById(R.id.no_net);
        // With no active network the screen shows no_net; the test restores the network and clicks
        // that view to retry.
        await(() -> retry.getVisibility() == View.VISIBLE);
        net.setActiveNetworkInfo(online);
        retry.performClick();
        ListView loginList = logins.findViewById(R.id.anfan_list);
        // The expected row count comes from the server's own login_list answer.
        int count = ask("api/user/login_list", "").optJSONObject("data").optInt("count");
        await(() -> adapter(loginList).getCount() == count);
        // The token login answer must now report the account as real-name verified.
        assertTrue(ask("api/account/token/login", "").optJSONObject("data").optBoolean("is_real_name"));
    }

    @Test
    public void firstSubAccountIsCreatedFromAnEmptyList() {
        login();
        // The server's sub account list for this user is cleared before the screen loads, so the
        // screen must show no_data.
        StubServer.clearSubAccounts(sdk.getUserInfo().getToken());
        SonAccountActivity subs = open(ucenter(), R.id.bt_change_user, SonAccountActivity.class);
        await(() -> subs.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        ListView list = subs.findViewById(R.id.anfan_list);
        // With no accounts, position 0 of the list's adapter is the create row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_create_son_account).performClick();
        await(() -> adapter(list).getCount() == 1);
    }

    @Test
    public void moreGamesListedAndOneDownloaded() {
        login();
        MoreGameActivity games = open(ucenter(), R.id.rl_more_game, MoreGameActivity.class);
        ListView list = games.findViewById(R.id.anfan_list);
        // Three games are listed, and the first row's download control is clicked.
        await(() -> adapter(list).getCount() == 3);
        adapter(list).getView(0, null, list).findViewById(R.id.fl_down).performClick();
        // The target file comes from DownloadService's task for game1.apk; the install intent must
        // point at that file, which must hold 32 × 1024 = 32768 bytes.
        File apk = new File(DownloadService.getDownloadManager(app).getTask(server + "files/game1.apk").getTargetPath());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(32 * 1024, apk.length());
    }

    private String requestToken(FullScreenWebActivity screen) throws Exception {
        // Calls the page bridge's requestToken by reflection, as the page's script would.
        Object bridge = shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("sdk");
        Method requestToken = bridge.getClass().getMethod("requestToken");
        requestToken.setAccessible(true);
        return (String) requestToken.invoke(bridge);
    }

    private UCenterActivity ucenter() {
        // Opens the user centre through the SDK and takes the screen it starts.
        sdk.anfanViewUserInfo(game);
        return nextScreen(UCenterActivity.class);
    }

    private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        // Clicks the view with the given id on the from screen and takes the next started activity
        // as the given class.
        from.findViewById(row).performClick();
        return nextScreen(screen);
    }

    private void shareTo(UCenterActivity centre, int target) {
        // Each share target must close the popup once it is clicked.
        centre.findViewById(R.id.rl_share_game).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        share.getContentView().findViewById(target).performClick();
        assertFalse(share.isShowing());
    }

    /** Asks for the SMS code (for this phone, or the bound one), then submits it. */
    private void bindOrUnbind(Activity screen, String phone) {
        if (phone != null) {
            type(screen, R.id.et_phone, phone);
        }
        View getCode = screen.findViewById(R.id.anfan_btn_getcode);
        getCode.performClick();
        await(() -> !getCode.isEnabled());
        type(screen, R.id.et_code, StubServer.SMS_CODE);
        screen.findViewById(R.id.anfan_bound_phone_boundbtn).performClick();
    }

    /**
     * The server's current message list for the user, taken from the data array of its answer.
     */
    private JSONArray messages() {
        return ask("msa/v4/messages", "").optJSONArray("data");
    }

    /** The stand-in server's own answer, as the signed-in user. */
    private JSONObject ask(String action, String query) {
        // The token goes first and the query is appended after &, so an empty query leaves a
        // trailing &; any failure, including bad JSON, ends the test with IllegalStateException.
        try (InputStream in = new URL(server + action + "?_token=" + sdk.getUserInfo().getToken() + "&" + query)
                .openStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
