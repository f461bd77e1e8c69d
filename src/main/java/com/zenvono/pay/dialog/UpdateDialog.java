/*
 * Dialog telling the player a new version exists; its update button opens the download URL through
 * an ACTION_VIEW intent. With force set, the cancel button is hidden and the back key does
 * nothing. The dialog also stays open after the update button is pressed. Otherwise, either button
 * closes it. Outside taps never close it in either mode.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;

import java.util.Locale;

/**
 * 游戏更新提示：显示新版本号，打开下载地址；强制更新时不能跳过
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private String url;
    private boolean force;
    private View updateButton;

    public UpdateDialog(Activity activity, String url, String version, boolean force) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.force = force;
        // The version string is substituted into the anfan_update_txt format string.
        View view = ResUtil.getLayoutView(activity, "dialog_game_update");
        ((TextView) ResUtil.findView(activity, view, "tv_content")).setText(
                String.format(Locale.ENGLISH, getString("anfan_update_txt"), version));
        updateButton = ResUtil.findView(activity, view, "btn_update");
        updateButton.setOnClickListener(this);
        View cancelButton = ResUtil.findView(activity, view, "btn_cancel");
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(force ? View.GONE : View.VISIBLE);
        // setCancelable(false) also makes the back key ignored, so in forced mode the update
        // button is the only way forward.
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v == updateButton) {
            CommonUtil.openUrl(activity, url);
        }
        // In forced mode the dialog remains, so the player can press update again after returning
        // from the download page.
        if (!force) {
            dismiss();
        }
    }
}
