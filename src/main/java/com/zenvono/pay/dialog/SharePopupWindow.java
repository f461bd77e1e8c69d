/*
 * Popup under an anchor that shows a QR code image loaded from SdkConfig.getQrcodeUrl() and three
 * actions: WeChat, QQ and copy link. Every click dismisses the popup and builds one share text by
 * putting SdkConfig.getBaseUrl() into the af_share_text string. It then either sends that text to
 * the chosen app through ACTION_SEND or copies it to the clipboard and shows a toast. The
 * constructor wires the views, and show must be called to size and display the popup.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.lib.utils.ToastUtil;

import java.util.Locale;

/**
 * 分享游戏：二维码，分享到微信、QQ，复制链接
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private View parent;
    private View weixinView, qqView;

    public SharePopupWindow(Activity activity, View parent) {
        // The last constructor argument makes the window focusable.
        super(ResUtil.getLayoutView(activity, "ppw_sharesdk"), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.parent = parent;
        View view = getContentView();
        ImageLoader.getInstance(activity).displayImage(SdkConfig.getQrcodeUrl(),
                (ImageView) ResUtil.findView(activity, view, "iv_qccode"));
        weixinView = ResUtil.findView(activity, view, "ll_weixin");
        qqView = ResUtil.findView(activity, view, "ll_qq");
        weixinView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        ResUtil.findView(activity, view, "ll_copy").setOnClickListener(this);
        // A background drawable must be set for outside touches to reach the popup. Together with
        // setOutsideTouchable, a tap outside then dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void show(View anchor) {
        // The width is read here rather than in the constructor, because parent.getWidth() is 0
        // until the parent has been laid out.
        setWidth(parent.getWidth());
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // The popup closes first, whichever of the three views was tapped.
        dismiss();
        // af_share_text must hold one format placeholder, which receives the base URL.
        // Locale.ENGLISH keeps the formatting independent of the device language.
        String text = String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_share_text"), SdkConfig.getBaseUrl());
        if (v == weixinView) {
            share(text, "com.tencent.mm", "af_not_find_wechart");
        } else if (v == qqView) {
            share(text, "com.tencent.mobileqq", "af_not_find_qq");
        } else {
            CommonUtil.copyToClipboard(text, activity);
            ToastUtil.showToast(activity, ZenvoNoPaySDK.getString("af_copy2"));
        }
    }

    /**
     * missingHint is a string resource key shown as a toast when the target app is not installed,
     * and nothing is sent in that case.
     */
    private void share(String text, String packageName, String missingHint) {
        if (!PhoneUtil.isInstalled(activity, packageName)) {
            ToastUtil.showToast(activity, ZenvoNoPaySDK.getString(missingHint));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage sends the text straight to that app, without a chooser.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }
}
