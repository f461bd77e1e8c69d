/*
 * onCreate points ServerApi at the URL from the launch intent before calling sdk.init with this
 * activity as both context and listener. Every SDK outcome therefore comes back through the on*
 * methods, each of which formats a line and passes it to show. The button handlers are the same
 * public methods ExampleRun calls directly.
 */
package com.zenvono.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ServerApi;

/** An example game: the host's part of the SDK. It inits on create, has a button per call below, shows each result. */
public class GameActivity extends Activity implements ZenvoNoSDKListener {

    /** The base URL of the SDK's backend, ending in "/". */
    public static final String EXTRA_SERVER = "server";

    /**
     * The SDK singleton, taken when the activity is constructed.
     */
    private final ZenvoNoPaySDK sdk = ZenvoNoPaySDK.getInstance();
    private TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, "登录", this::login);
        addButton(root, "进入区服", this::enterZone);
        addButton(root, "支付", this::pay);
        addButton(root, "用户中心", this::userCenter);
        addButton(root, "退出", this::logout);
        addButton(root, "切换账号", this::changeAccount);
        results = new TextView(this);
        root.addView(results);
        setContentView(root);
        // Set before init; pay later reads it back to build its notify URL. A missing extra gives
        // null.
        ServerApi.setPreInitUrl(getIntent().getStringExtra(EXTRA_SERVER));
        sdk.init(this, this);
    }

    private void addButton(LinearLayout root, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        root.addView(button);
    }

    public void login() {
        sdk.anfanLogin(this);
    }

    /** The game reports its role when the player enters a zone; an order needs one. */
    public void enterZone() {
        sdk.setRoleData(this, "role-1", "勇者", 10, "zone-1", "一区");
    }

    public void pay() {
        // The first argument is "cp-" plus the current milliseconds, so pays in one run differ
        // unless two share a millisecond; the amount goes as the string "6.00".
        OrderInfo order = new OrderInfo("cp-" + System.currentTimeMillis(), "60钻石", "60颗钻石", "6.00");
        // The base ends in "/", so the path is appended directly: a base "B/" gives "B/notify".
        sdk.anFanPay(this, order, ServerApi.getPreInitUrl() + "notify");
    }

    public void userCenter() {
        sdk.anfanViewUserInfo(this);
    }

    public void logout() {
        sdk.anfanLogout(this);
    }

    public void changeAccount() {
        sdk.changeAccount(this);
    }

    private void show(String result) {
        // Printed to standard output for ExampleRun's log, and appended one per line to the
        // on-screen list.
        System.out.println("callback: " + result);
        results.append(result + "\n");
    }

    @Override
    public void onInitSuccess() {
        show("onInitSuccess");
    }

    @Override
    public void onInitFailure(String msg) {
        show("onInitFailure " + msg);
    }

    @Override
    public void onLoginSuccess(String openID, String authToken) {
        // Only the open id is shown; the auth token is not printed.
        show("onLoginSuccess openId=" + openID);
    }

    @Override
    public void onLoginFailure(String msg) {
        show("onLoginFailure " + msg);
    }

    @Override
    public void onLoginCancel() {
        show("onLoginCancel");
    }

    @Override
    public void onChangeUser() {
        show("onChangeUser");
    }

    @Override
    public void onLogout() {
        show("onLogout");
    }

    @Override
    public void onPreventWallowQuery(String json) {
        show("onPreventWallowQuery " + json);
    }

    @Override
    public void onRealNameRegister(String json) {
        show("onRealNameRegister " + json);
    }

    @Override
    public void onPaySuccess(String orderID) {
        show("onPaySuccess " + orderID);
    }

    @Override
    public void onPayFailure(String orderID) {
        show("onPayFailure " + orderID);
    }

    @Override
    public void onPayCancel() {
        show("onPayCancel");
    }

    @Override
    public void onPayUnderway(String orderID) {
        show("onPayUnderway " + orderID);
    }
}
