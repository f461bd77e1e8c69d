/*
 * Callback contract the game implements. It covers init, login and account changes, logout,
 * anti-addiction and real-name answers delivered as JSON strings, and payment outcomes keyed by
 * order id, except onPayCancel, which carries none.
 */
package com.zenvono.pay.inter;

/** The game's listener: every result of the SDK arrives here. */
public interface ZenvoNoSDKListener {
    void onInitSuccess();

    void onInitFailure(String msg);

    void onLoginSuccess(String openID, String authToken);

    void onLoginFailure(String msg);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onPreventWallowQuery(String json);

    void onRealNameRegister(String json);

    void onPaySuccess(String orderID);

    void onPayFailure(String orderID);

    void onPayCancel();

    void onPayUnderway(String orderID);
}
