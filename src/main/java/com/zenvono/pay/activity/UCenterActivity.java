/*
 * User center screen: shows the avatar, username, current sub-account, balance, phone binding and
 * real-name state from the shared UserInfo, and opens the related screens from its rows. initViews
 * wires the views, starts a balance request and registers this activity for real-name success
 * callbacks; onDestroy removes that registration only if it is still this activity. onResume
 * refreshes the message and gift tips and the binding and real-name labels, so changes made in
 * other screens show on return. The auto-login switch is stored in preferences under "isMemory".
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.listener.GuideRealSuccessListener;
import com.zenvono.pay.dialog.MoneyIntroDialog;
import com.zenvono.pay.dialog.SharePopupWindow;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.ReportingImageLoader;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.PreferenceUtils;
import com.zenvono.pay.utils.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UCenterActivity extends BaseActivity implements GuideRealSuccessListener{

    private TextView nameView, amountView, idView, bindView;
    private ImageView headImage;
    private Button chargeButton;
    private Button changeUserButton;
    private RelativeLayout msgLayout, cardLayout, giftLayout, settingLayout,
            kefuLayout, rechargeRecordLayout,moreGameLayout,shareGameLayout,headLayout;
    private TextView moneyIntroView, autoLoginView,realNameView;
    private ToggleButton autoLoginToggle;
    private ImageView msgTipImage,giftTipImage,recordIcon;
    private ImageButton changeUserImageButton;
    /**
     * Set in onCreateView and read by initViews to decide whether the bt_change_user view is an
     * ImageButton or a Button; if it is neither landscape nor portrait, neither change-user field
     * is set.
     */
    private int orientation;
    /**
     * Read once at construction and may be null; each use below checks for null first.
     */
    private UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
    private ZenvoNoPaySDK sdk = ZenvoNoPaySDK.getInstance();
    private TextView recordText;

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySDK.getString("af_user_center");
    }

    @Override
    public View onCreateView() {
        View view = getLayoutInflater().inflate(
                ResUtil.getLayoutId(this, "activity_ucenter"), null);
        // The top icon is shown as a user image but disabled, so it does not react to taps on this
        // screen.
        getTopIconView().setImageResource(
                ResUtil.getDrawableId(getActivity(), "ic_top_user"));
        getTopIconView().setEnabled(false);
        orientation = getResources().getConfiguration().orientation;

        return view;
    }

    @Override
    protected void initViews() {
        headLayout = (RelativeLayout) findViewById(ResUtil.getId(this, "rl_head"));
        headImage = (ImageView) findViewById(ResUtil.getId(this, "iv_head"));
        realNameView = (TextView) findViewById(ResUtil.getId(this,"tv_name_condition"));
        nameView = (TextView) findViewById(ResUtil.getId(this, "tv_name"));
        idView = (TextView) findViewById(ResUtil.getId(this, "tv_id"));
        bindView = (TextView) findViewById(ResUtil.getId(this, "tv_bind"));
        amountView = (TextView) findViewById(ResUtil
                .getId(this, "tv_amount"));
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The same id is cast to a different widget type in each orientation, so only one of
            // the two change-user fields is ever non-null; onMyClick compares against both.
            changeUserImageButton = (ImageButton) findViewById(ResUtil.getId(this, "bt_change_user"));
            changeUserImageButton.setOnClickListener(this);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeUserButton = (Button) findViewById(ResUtil.getId(this,
                    "bt_change_user"));
            changeUserButton.setOnClickListener(this);
        }
        chargeButton = (Button) findViewById(ResUtil
                .getId(this, "btn_charge"));
        moneyIntroView = (TextView) findViewById(ResUtil.getId(this,
                "tv_money_intro"));
        settingLayout = (RelativeLayout) findViewById(ResUtil.getId(this,
                "rl_setting"));
        kefuLayout = (RelativeLayout) findViewById(ResUtil.getId(this,
                "rl_kefu"));
        msgLayout = (RelativeLayout) findViewById(ResUtil
                .getId(this, "rl_msg"));
        cardLayout = (RelativeLayout) findViewById(ResUtil.getId(this,
                "rl_card"));
        giftLayout = (RelativeLayout) findViewById(ResUtil.getId(this,
                "rl_gift"));
        rechargeRecordLayout = (RelativeLayout) findViewById(ResUtil.getId(
                this, "rl_recharge_record"));
        moreGameLayout = (RelativeLayout) findViewById(ResUtil.getId(this,
                "rl_more_game"));
        shareGameLayout = (RelativeLayout) findViewById(ResUtil.getId(this,
                "rl_share_game"));
        autoLoginToggle = (ToggleButton) findViewById(ResUtil.getId(this,
                "tb_auto_login"));
        autoLoginView = (TextView) findViewById(ResUtil
                .getId(this, "tv_auto"));
        msgTipImage = (ImageView) findViewById(ResUtil.getId(this,"iv_msg_tip"));
        giftTipImage = (ImageView) findViewById(ResUtil.getId(this,"iv_gift_tip"));
        recordIcon = (ImageView) findViewById(ResUtil.getId(this, "iv_record"));
        recordText= (TextView) findViewById(ResUtil.getId(this, "tv_record"));
        msgTipImage.setVisibility(View.GONE);
        giftTipImage.setVisibility(View.GONE);
        msgLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        rechargeRecordLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        moreGameLayout.setOnClickListener(this);
        shareGameLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        bindView.setOnClickListener(this);
        moneyIntroView.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        // The hide check reuses the orientation branch so that only the field actually set is
        // touched.
        if (ZenvoNoPaySDK.isHideAccount()) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeUserImageButton.setVisibility(View.GONE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                changeUserButton.setVisibility(View.GONE);
            }
        }
        if (userInfo != null) {
            ReportingImageLoader.getInstance(this).load(userInfo.getAvatar(), headImage);
            nameView.setText(userInfo.getUsername());
            // The "current_sub" string is used as a format pattern with the sub nickname as its
            // argument.
            idView.setText(String.format(getString("current_sub"), userInfo.getSub_nickname()));
            amountView.setText(userInfo.getBalance());
        }
        /** 设置自动登陆按钮的状态 */
        Boolean isMemory = PreferenceUtils.getBoolean(getActivity(),
                "isMemory", true);
        autoLoginToggle.setChecked(isMemory);
        updateAutoLoginText(isMemory);
        // Each toggle change updates the label and writes the new value back under the same key it
        // was read from.
        autoLoginToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoLoginToggle.setChecked(isChecked);
                updateAutoLoginText(isChecked);
                PreferenceUtils.putBoolean(getActivity(), "isMemory", isChecked);
            }
        });
        loadBalance();
        ZenvoNoPaySDK.getInstance().setOnGuideRealSuccessListener(this);
        // Runs after the listener registration; it does nothing unless SNS is enabled in
        // SdkConfig.
        loadRecordImage();
    }

    private void loadRecordImage(){
        // When SNS is enabled, the record row takes its title and icon from SdkConfig. The blank
        // drawable is the placeholder during loading; a failed load sets the default drawable as
        // placeholder on the shared loader, and an empty result sets the blank image directly.
        if(SdkConfig.isSnsEnabled()){
            recordText.setText(SdkConfig.getSnsTitle());
            final Drawable blankDrawable = getResources().getDrawable(
                    ResUtil.getDrawableId(this, "btn_user_blank"));
            final Drawable defaultDrawable = getResources().getDrawable(ResUtil.getDrawableId(this,"af_default_img"));
            ImageLoader.getInstance(this).placeholder(blankDrawable).load(SdkConfig.getSnsIcon(),recordIcon,new ImageLoader.Callback() {

                @Override
                public void onLoadFailed() {
                    ImageLoader.getInstance(UCenterActivity.this).placeholder(defaultDrawable);
                }

                @Override
                public void onLoadEmpty() {
                    ImageLoader.getInstance(UCenterActivity.this).placeholder(defaultDrawable);
                    recordIcon.setImageResource(ResUtil.getDrawableId(UCenterActivity.this,"btn_user_blank"));
                }
            });
        }
    }
    /**
     * 更新自动登录的状态文本
     * 
     * @param state
     */
    private void updateAutoLoginText(boolean state) {
        // The label describes the action opposite to the current state: when auto-login is on it
        // shows the close tip. The "###" marker is replaced with a hex color before the text is
        // parsed as HTML.
        if (state) {
            String importantTip = ZenvoNoPaySDK.getString("af_auto_login_close_tip").replace("###", "#06be77");
            autoLoginView.setText(Html.fromHtml(importantTip));
        } else {
            String importantTip = ZenvoNoPaySDK.getString("af_auto_login_open_tip").replace("###", "#06be77");
            autoLoginView.setText(Html.fromHtml(importantTip));
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onMyClick(View v) {
        // A fresh intent is built per click, and only the branches that call setClass and start an
        // activity use it; the charge button branch does nothing.
        Intent intent = new Intent();
        if (chargeButton == v ) {

        } else if (msgLayout == v) {
            intent.setClass(this, MessageActivity.class);
            startActivity(intent);
        } else if (cardLayout == v) {
            intent.setClass(this, CardActivity.class);
            startActivity(intent);
        } else if (giftLayout == v) {
            intent.setClass(this,GameGiftBagActivity.class);
            startActivity(intent);
        } else if (rechargeRecordLayout == v) {
            // With SNS enabled the row opens the SdkConfig SNS URL in a full-screen web view;
            // otherwise it opens the payment records.
            if(SdkConfig.isSnsEnabled()){
                intent.setClass(this,FullScreenWebActivity.class);
                intent.putExtra("url",SdkConfig.getSnsUrl());
                startActivity(intent);
            }else{
                intent.setClass(this, PayRecordActivity.class);
                startActivity(intent);
            }
        } else if (settingLayout == v) {
            intent.setClass(this, SettingActivity.class);
            // The intent action carries this class's simple name for the settings screen.
            intent.setAction(UCenterActivity.class.getSimpleName());
            startActivity(intent);
        } else if (kefuLayout == v) {
            AgreementUtil.showAgreement(this);
        } else if (moreGameLayout == v) {
            intent.setClass(this, MoreGameActivity.class);
            startActivity(intent);
        } else if (shareGameLayout == v) {
            // The share popup is shown anchored to the ll_top view.
            new SharePopupWindow(getActivity(), getContainer()).show(findViewById(ResUtil.getId(getActivity(), "ll_top")));
        } else if (changeUserButton == v) {
            intent.setClass(this, SonAccountActivity.class);
            startActivity(intent);
        } else if (changeUserImageButton == v) {
            intent.setClass(this, SonAccountActivity.class);
            startActivity(intent);
        } else if (bindView == v && userInfo != null) {
            // Only users with no mobile are sent to bind a phone, and the answer comes back as
            // request 1. With a mobile set, or with no user, the click does nothing.
            if(TextUtils.isEmpty(userInfo.getMobile())){
                intent.setClass(this, BoundPhoneActivity.class);
                intent.putExtra("title", ZenvoNoPaySDK.getString("bind_phone"));
                startActivityForResult(intent, 1);
            }
        } else if (moneyIntroView == v) {
            if(activityIsAvailable()){
                new MoneyIntroDialog(this).show();
            }
        }else if(headLayout == v && userInfo != null){
            // A verified user goes to settings. Otherwise real-name verification is started as
            // request 11, whose result 21 onActivityResult turns into the verified label.
            if(userInfo.isRealName()){
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
            }else{
                intent.setClass(this, RealNameActivity.class);
                startActivityForResult(intent,11);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes handled: 1 binds a phone, 3 unbinds one, 11 is real-name verification and
        // 10 does nothing. Each label is updated only for its matching result code.
        LogUtil.i(getTag(), "requestCode:" + requestCode);
        LogUtil.i(getTag(), "resultCode:" + resultCode);
        switch (requestCode) {
            case 10:
                break;
            case 1:
                if (resultCode == BoundPhoneActivity.RESULT_BIND_SUCCESS) {
                    // Reads the mobile from the shared UserInfo after the binding screen returns
                    // and shows it masked in bold.
                    bindView.setText(Html.fromHtml(
                            "<b><font color=\"#6ed23a\">"
                                    + CommonUtil
                                    .maskPhone(userInfo.getMobile())
                                    + "</font></b>"));
                    nameView.setText(userInfo.getUsername());
                }
                break;
            case 3:
                if (resultCode == BoundPhoneActivity.RESULT_UNBIND_SUCCESS) {
                    bindView.setText(Html.fromHtml(
                            "<u>"
                                    + ZenvoNoPaySDK.getString("af_unbind") + "</u>"));
                    nameView.setText(userInfo.getUsername());
                }
                break;
            case 11:
                if(resultCode == 21){
                    realNameView.setText(getString("already_real_name"));
                    realNameView.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(this,"bg_real_name")));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the balance with error toasts turned off. On code 1 it updates both the label and
     * the cached UserInfo balance; failures and parse errors are only logged, so the value shown
     * at startup stays.
     */
    private void loadBalance() {
        if (userInfo != null) {
            ParamsMap params = ParamsMap.builder(ApiHelper.protocol).create();
            ApiHelper.ErrorToastConfig config = new ApiHelper.ErrorToastConfig();
            config.setToastEnabled(false);
            ServerApi.getUserBalance(params, config,
                    new BaseRequestCallback(UCenterActivity.this) {
                        @Override
                        public void onBusinessResult(int code, String message) {
                            LogUtil.e(tag, "请求钱包：" + message);
                            if (code == 1) {
                                try {
                                    String balance = new JSONObject(message)
                                            .getString("balance");
                                    amountView.setText(balance);
                                    userInfo.setBalance(balance);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failedOnError(int code, String message) {
                            LogUtil.i(tag, "请求钱包失败");
                        }

                        @Override
                        public void beginOnNetWork() {
                        }
                    });
        }
    }

    /**
     * Rebuilds the binding and real-name labels from UserInfo. An empty mobile shows the
     * underlined unbound text, otherwise the masked number; the real-name flag chooses both the
     * text and the background drawable.
     */
    private void refreshAccountInfo() {
        if (userInfo != null) {
            if(TextUtils.isEmpty(userInfo.getMobile())){
                bindView.setText(Html.fromHtml(
                        "<u>"
                                + ZenvoNoPaySDK.getString("af_unbind") + "</u>"));
            }else{
                bindView.setText(Html.fromHtml(
                        "<b><font color=\"#6ed23a\">"
                                + CommonUtil
                                .maskPhone(userInfo.getMobile())
                                + "</font></b>"));
            }
            if(userInfo.isRealName){
                realNameView.setText(getString("already_real_name"));
                realNameView.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(this,"bg_real_name")));
            }else{
                realNameView.setText(getString("no_real_name"));
                realNameView.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(this,"bg_no_real_name")));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the screen closes, the floating ball's red point is refreshed so it reflects any
        // messages or gifts viewed here.
        FloatBallManager.getInstance().refreshRedPoint();
    }

    public void refreshMessageTips(){
        // Each tip icon follows the FloatBallManager flag, being shown or hidden on every call
        // rather than only switched on.
        if(FloatBallManager.getInstance().hasNewMessage()) {
            msgTipImage.setVisibility(View.VISIBLE);
        } else {
            msgTipImage.setVisibility(View.GONE);
        }
        if(FloatBallManager.getInstance().hasNewGift()){
            giftTipImage.setVisibility(View.VISIBLE);
        }else{
            giftTipImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMessageTips();
        refreshAccountInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared only if it is still this activity, so a registration made later
        // by another screen is left in place.
        if (sdk.getOnGuideRealSuccessListener() == this) {
            sdk.setOnGuideRealSuccessListener(null);
        }
    }

    @Override
    public void onRealNameVerified() {
        // Same label change as result 21 in onActivityResult, for verification reported through
        // the SDK listener instead.
        realNameView.setText(getString("already_real_name"));
        realNameView.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(this,"bg_real_name")));
    }
}
