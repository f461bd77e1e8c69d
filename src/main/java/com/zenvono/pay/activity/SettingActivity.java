/*
 * Shows the user's account summary (username, masked real name, masked phone and sub-account
 * nickname) and opens a separate screen for each tapped row. The phone and real-name rows are
 * started for a result, and onActivityResult redraws only the matching text from userInfo when the
 * returned code matches. The payment-record row is visible only when SdkConfig.isSnsEnabled()
 * returns true.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.CommonUtil;

/*
 * 个人设置页面-个人中心
 */
public class SettingActivity extends BaseActivity {

	private TextView usernameText;  // 用户名
	private TextView trumpetText;  // 小号名称
	private TextView realNameText;  // 真实名称
	private TextView phoneText;  // 手机
	private TextView resetPwdText;  // 修改密码
	private TextView loginRecordText;  // 登入记录
	
	private RelativeLayout realNameLayout;
	private RelativeLayout trumpetLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout resetPwdLayout;  // 修改密码Layout
	private RelativeLayout loginRecordLayout;  // 登入记录Layout

	private RelativeLayout  payRecordLayout;//支付记录

	
	/**
	 * Captured when the activity object is constructed; both refreshUserInfo and onActivityResult
	 * read from this same object.
	 */
	UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

	@Override
	public View onCreateView() {
		View view = inflateViewByXML("activity_setting");
		initViews(view);
		refreshUserInfo();
		return view;
	}

	@Override
	public String getAnfanTitle() {
		return getString("mine");
	}

	private void initViews(View view) {
		usernameText = (TextView) findViewByName(view, "tv_username");
		trumpetText = (TextView) findViewByName(view, "tv_trumpet");
		realNameText = (TextView) findViewByName(view, "tv_real_name");
		phoneText = (TextView) findViewByName(view, "tv_phone");
		resetPwdText = (TextView) findViewByName(view, "tv_reset_Pwd");
		loginRecordText = (TextView) findViewByName(view, "tv_login_record");
		
		trumpetLayout = (RelativeLayout) findViewByName(view, "rl_trumpet");
		realNameLayout = (RelativeLayout) findViewByName(view, "rl_real_name");
		phoneLayout = (RelativeLayout) findViewByName(view, "rl_phone");
		resetPwdLayout = (RelativeLayout) findViewByName(view, "rl_reset_Pwd");
		loginRecordLayout = (RelativeLayout) findViewByName(view, "rl_login_record");
		payRecordLayout = (RelativeLayout) findViewByName(view, "rl_record");

		// Hiding the row with GONE also stops it from taking taps, although its click listener is
		// still set below.
		payRecordLayout.setVisibility(SdkConfig.isSnsEnabled() ? View.VISIBLE : View.GONE);
		
		loginRecordLayout.setOnClickListener(this);
		realNameLayout.setOnClickListener(this);
		trumpetLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		resetPwdLayout.setOnClickListener(this);
		payRecordLayout.setOnClickListener(this);
	}

	private void refreshUserInfo() {
		// With no user, all text views keep their layout defaults.
		if (userInfo != null) {
			usernameText.setText(userInfo.getUsername());
			// The real name is shown only when the user is marked as verified, otherwise empty.
			realNameText.setText(userInfo.isRealName() ? CommonUtil.maskRealName(userInfo.getRealName()): "");
			phoneText.setText(TextUtils.isEmpty(userInfo.getMobile()) ? "" :  CommonUtil.maskPhone(userInfo.getMobile()));
			trumpetText.setText(userInfo.getSub_nickname());
		}
	}

	@Override
	protected void onMyClick(View v) {
		// One Intent per tap; a view that matches no branch leaves it unused.
		Intent intent = new Intent();

		if (v == trumpetLayout) {  // 小号
			intent.setClass(this, SonAccountActivity.class);
			startActivity(intent);
		} else if (v == phoneLayout) {  // 手机
			// 判断用户是否绑定手机
			if (TextUtils.isEmpty(userInfo.getMobile())) {
				intent.setClass(this, BoundPhoneActivity.class);
				intent.putExtra("title", ZenvoNoPaySDK.getString("bind_phone"));
				this.startActivityForResult(intent, 1);
			} else {
				intent.setClass(this, BoundPhoneActivity.class);
				intent.putExtra("title", ZenvoNoPaySDK.getString("unbind_phone"));
				this.startActivityForResult(intent, 3);
			}
		} else if (v == realNameLayout) {  // 实名认证
			intent.setClass(this, RealNameActivity.class);
			// Request code 11 pairs with the result code 21 check in onActivityResult.
			startActivityForResult(intent, 11);
		} else if (v == resetPwdLayout) {  // 修改密码
			intent.setClass(this, RevisePasswordActivity.class);
			startActivity(intent);
		} else if (v == loginRecordLayout) {
			intent.setClass(this, LoginRecordActivity.class);
			startActivity(intent);
		}else if(v==payRecordLayout){
			intent.setClass(this, PayRecordActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e(getTag(), "requestCode:" + requestCode);
		LogUtil.e(getTag(), "resultCode:" + resultCode);
		
		// Each request code refreshes only on its own success result; any other result leaves the
		// text untouched.
		if (requestCode == 1) {
			if (resultCode == BoundPhoneActivity.RESULT_BIND_SUCCESS) {
				// Re-reads the mobile from userInfo rather than from the returned Intent; an empty
				// mobile shows empty text.
				phoneText.setText(TextUtils.isEmpty(userInfo.getMobile()) ? "" :  CommonUtil.maskPhone(userInfo.getMobile()));
			}
		} else if (requestCode == 3) {
			if (resultCode == BoundPhoneActivity.RESULT_UNBIND_SUCCESS) {
				phoneText.setText(TextUtils.isEmpty(userInfo.getMobile()) ? "" :  CommonUtil.maskPhone(userInfo.getMobile()));
			}
		} else if (requestCode == 11) {
			if (resultCode == 21) {
				realNameText.setText(userInfo.isRealName() ? CommonUtil.maskRealName(userInfo.getRealName()) : "");
			}
		}
	}

}
