/*
 * Asks whether to log out, using the logout and cancel buttons of the dialog_logout layout.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.view.View;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.utils.ResUtil;

/**
 * 注销确认：确认后注销 SDK 账号并回调 onLogout
 */
public class LogoutDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private View logoutButton;

    public LogoutDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = ResUtil.getLayoutView(activity, "dialog_logout");
        logoutButton = ResUtil.findView(activity, view, "af_btn_logout");
        logoutButton.setOnClickListener(this);
        ResUtil.findView(activity, view, "af_btn_cancel").setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first; only the logout button then logs out of the SDK
        // account and tells the game through gameLogout, in that order.
        dismiss();
        if (v == logoutButton) {
            ZenvoNoSDK.Logout(activity);
            ZenvoNoPaySDK.getInstance().gameLogout();
        }
    }
}
