/*
 * Lets the user pick a payment type from five tappable rows and returns the choice as the activity
 * result code. Each row sets a code from 0 to 4 and then closes the screen. Rows other than the
 * first also show the pay_only_wechat toast. The back image matches no branch, so tapping it only
 * closes the screen.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.lib.utils.ToastUtil;

public class TencentPayTypeActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout wechatLayout;
    private LinearLayout qqWalletLayout;
    private LinearLayout phoneCardLayout;
    private LinearLayout qqCardLayout;
    private LinearLayout qbLayout;
    private FrameLayout rootLayout;
    private ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up on the inflated root before setContentView so that every field is
        // set before listeners are attached.
        rootLayout = (FrameLayout) ResUtil.inflateLayout(this,
                "activity_game_pay_for_tencent");
        backImage = (ImageView) rootLayout.findViewById(ResUtil.getId(this,
                "iv_back"));
        wechatLayout = (LinearLayout) rootLayout.findViewById(ResUtil.getId(
                this, "ll_wx"));
        qqWalletLayout = (LinearLayout) rootLayout.findViewById(ResUtil.getId(
                this, "ll_qqqb"));
        qbLayout = (LinearLayout) rootLayout.findViewById(ResUtil.getId(this,
                "ll_qb"));

        phoneCardLayout = (LinearLayout) rootLayout.findViewById(ResUtil
                .getId(this, "ll_sjczk"));
        qqCardLayout = (LinearLayout) rootLayout.findViewById(ResUtil.getId(
                this, "ll_qqk"));
        setContentView(rootLayout);
        backImage.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqWalletLayout.setOnClickListener(this);
        qbLayout.setOnClickListener(this);
        phoneCardLayout.setOnClickListener(this);
        qqCardLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Codes by row: first row 0, then 1, 2, 3 and 4 in the order of the branches below; the
        // caller reads them through the result code.
        if (wechatLayout == v) {
            setResult(0);
        } else if (qqWalletLayout == v) {
            setResult(1);
            // These four rows still set their own result code but show the same toast; only the
            // first row closes without one.
            ToastUtil.showToast(this, ZenvoNoPaySDK.getString("pay_only_wechat"));
        } else if (qbLayout == v) {
            setResult(2);
            ToastUtil.showToast(this, ZenvoNoPaySDK.getString("pay_only_wechat"));
        } else if (phoneCardLayout == v) {
            setResult(3);
            ToastUtil.showToast(this, ZenvoNoPaySDK.getString("pay_only_wechat"));
        } else if (qqCardLayout == v) {
            setResult(4);
            ToastUtil.showToast(this, ZenvoNoPaySDK.getString("pay_only_wechat"));
        }
        // Every click, whichever branch it matched, closes the activity, so the result code set
        // above is the one delivered.
        onBackPressed();
    }

    @Override
    public String getAnfanTitle() {
        return null;
    }

    @Override
    public View onCreateView() {
        return null;
    }

}
