/*
 * Confirmation screen shown after a payment. It displays the goods name and amount passed as
 * intent extras. Both the confirm button and the back key leave through onBackPressed, which
 * reports onPaySuccess to the SDK listener with the sdk_order_id extra. The layout is set directly
 * with setContentView, and onCreateView returns null.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.ResUtil;

public class TencentPaySCActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Captured when the activity is constructed; if it is null, leaving the screen reports
     * nothing.
     */
    ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
    private FrameLayout rootLayout;
    private TextView goodsNameView;
    private TextView goodsAmountView;
    private Button affirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = (FrameLayout) ResUtil.inflateLayout(this, "window_game_pay_for_tencent_ok");
        goodsNameView = (TextView) rootLayout.findViewById(ResUtil.getId(this, "tv_goods_name"));
        goodsAmountView = (TextView) rootLayout.findViewById(ResUtil.getId(this, "tv_goods_amount"));
        affirmButton = (Button) rootLayout.findViewById(ResUtil.getId(this, "btn_affirm"));
        String goodsName = getIntent().getStringExtra("name");
        String amount = getIntent().getStringExtra("amount");
        goodsNameView.setText(goodsName);
        // The amount extra is shown with the yuan sign appended, for example "6" becomes "6元".
        goodsAmountView.setText(amount + "元");
        affirmButton.setOnClickListener(this);
        setContentView(rootLayout);
    }

    @Override
    public void onClick(View v) {
        // The button routes through onBackPressed so that the button and the back key share the
        // single success report.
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

    private void notifyPaySuccess() {
        if (sdkListener != null) {
            sdkListener.onPaySuccess(getIntent().getStringExtra("sdk_order_id"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The report comes after the activity has started closing, and it fires on every back
        // press, including the one the button triggers.
        notifyPaySuccess();
    }

}
