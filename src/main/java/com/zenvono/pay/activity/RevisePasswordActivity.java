/*
 * Hosts two password-change pages in a pager that cannot be swiped: one resets the password with
 * an SMS code for the account's bound phone, the other changes it using the current password.
 * onCreateView builds both pages and opens the phone page when the user has a mobile number,
 * otherwise the old-password page. On the phone page, requesting a code stores a server value in
 * serverCode, Next checks the typed code against it locally, switchStep(1) then shows the
 * new-password fields, and Confirm submits the reset. Either successful change finishes the screen
 * and calls changeAccount on the SDK.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.adapter.ViewPagerAdapter;
import com.zenvono.pay.crypto.Md5Util;
import com.zenvono.pay.dialog.ResetPasswordHintDialog;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.AgreementUtil;
import com.zenvono.pay.utils.CodeCountdown;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;
import com.game.alarm.widget.MyViewPager;
import com.game.alarm.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 修改密码
 */
public class RevisePasswordActivity extends BaseActivity {
	
	LinearLayout resetPwdLayout;  // 重置密码Layout
	LinearLayout getCodeLayout;  // 获取验证码Layout
	
	// 第一页的View
	Button confirmButton;
	Button getCodeButton;
	TextView notReceiveCodeText;

	PagerSlidingTabStrip tabStrip;
	private MyViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private List<View> pageViews = null;
	
	// 使用绑定手机修改密码时的View
	Button nextButton;
	ClearEditText phoneInput;
	EditText codeInput;
	EditText resetPwdInput;
	EditText resetPwdAgainInput;
	private TextView accountNameText;
	private LoadingDialog loadingDialog;
	/**
	 * Created in initPhoneResetPage before switchStep(0) runs, because every switchStep case calls
	 * onFinish on it.
	 */
	private CodeCountdown codeCountdown;
	/**
	 * Holds the "code" value from a successful SMS request; it stays null until then, and
	 * verifyCode compares a hash of the typed code against it.
	 */
	private String serverCode;
	
	// 使用原密码修改密码时的View
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private Button updatePwdButton;
	private TextView bindPhoneText;
	/**
	 * The raw bound number used for validation, set in onCreateView; phoneInput only displays a
	 * masked copy, so checks never read the text field.
	 */
	private String phone = "";
	
	/**
	 * Captured once when the activity object is constructed; onCreateView and onMyClick read the
	 * mobile number from this same object.
	 */
	UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
	Handler handler = new Handler();
	View lineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
		
		// 进入这个Activity页面弹窗
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("RePasswordActivity", "修改密码弹窗提示" );
                if (activityIsAvailable()) {
					ResetPasswordHintDialog resetpswDialog = new ResetPasswordHintDialog(RevisePasswordActivity.this);
					resetpswDialog.show();
}
            }
		}, 500);
	}

	@Override
	protected void onMyClick(View v) {
		// 使用手机修改密码UI部分
		if (v == confirmButton) { // 修改密码
			String code = codeInput.getText().toString().trim();
			String newPwd = resetPwdInput.getText().toString().trim();
			String newPwdAgain = resetPwdAgainInput.getText().toString().trim();

			// Emptiness and match are checked here; checkResetInput then checks the phone, the
			// code format and the 6–20 length, so each failure shows only its own toast.
			if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwdAgain)) {
				showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_empty_tip"));
				return;
			}
			if (!newPwd.equals(newPwdAgain)) {
				showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_diff_tip"));
				return;
			}

			if (checkResetInput(phone, code, newPwd)) {
				resetPwdBySms(phone, code, newPwd);
			}
		} else if (v == getCodeButton) {  // 获取验证码
			// The phone comes from the account, not from typing; with no bound mobile it is "" and
			// fails this check.
			if (!CommonUtil.isValidPhone(phone)) {
				showShortToast(getString("need_input_phone"));
			} else {
                requestSmsCode(phone);
			}
		} else if (nextButton == v) {  // 点击第一个页面中的下一步
			String code = codeInput.getText().toString().trim();
			// Next makes no network call: verifyCode compares locally against the value saved by
			// requestSmsCode.
			if (checkPhoneAndCode(phone, code)) {
				verifyCode(phone, code);
			}
		} 
		// 使用旧密码修改密码的UI部分
			else if (updatePwdButton == v) {
			String oldPwd = oldPwdInput.getText().toString().trim();
			String newPwd = newPwdInput.getText().toString().trim();
			String newPwdAgain = confirmPwdInput.getText().toString().trim();

			// Checks run in order and stop at the first failure, e.g. old "abc123" and new
			// "abc123" passes the length check but is rejected as equal to the old one.
			if (TextUtils.isEmpty(oldPwd)) {
				showShortToast(ZenvoNoPaySDK.getString("af_old_passwd_empty_tip"));
			} else if (TextUtils.isEmpty(newPwdAgain) || TextUtils.isEmpty(newPwd)) {
				showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_empty_tip"));
			} else if (newPwd.length() < 6 || newPwd.length() > 20) {
				showShortToast(getString("anfan_pwd_len"));
			} else if (newPwd.equals(oldPwd)) {
				showShortToast(ZenvoNoPaySDK.getString("af_new_old_passwd_diff_tip"));
			} else if (!newPwd.equals(newPwdAgain)) {
				showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_diff_tip"));
			} else {
				changePwdByOld(oldPwd, newPwd);
			}
		} else if (bindPhoneText == v) {
			Intent intent = new Intent();
			intent.setClass(this, BoundPhoneActivity.class);
			intent.putExtra("title", ZenvoNoPaySDK.getString("bind_phone"));
			this.startActivityForResult(intent, 1);
			// This screen closes right after launching the bind screen, so the bind flow continues
			// without coming back here.
			finish();
		}
		else if(v==notReceiveCodeText){
			AgreementUtil.open(this);
		}
	}

	/*
	 * 参数检测（手机号，验证码，新密码）是否有效
	 */
	private boolean checkResetInput(String phone, String code, String newPwd) {
		boolean valid = false;

		if (!CommonUtil.isValidPhone(phone)) {// 需要输入手机号
			showShortToast(getString("need_input_phone"));
		} else if (!CommonUtil.isValidCode(code)) { // 需要输入验证码（位数等格式不合法）
			showShortToast(getString("need_input_correct_code"));
		} else if(!(newPwd.length() >= 6 && newPwd.length() <= 20)){
			showShortToast(getString("anfan_pwd_len"));	
		}else {
			valid = true;
		}

		return valid;
	}

	/*
	 * 参数检测（手机号，验证码）是否有效
	 */
	private boolean checkPhoneAndCode(String phone, String code) {
		// Same checks as checkResetInput without the password length; used before the local code
		// comparison.
		boolean valid = false;

		if (!CommonUtil.isValidPhone(phone)) {// 需要输入手机号
			showShortToast(getString("need_input_phone"));
		} else if (!CommonUtil.isValidCode(code)) { // 需要输入验证码（位数等格式不合法）
			showShortToast(getString("need_input_correct_code"));
		} else {
			valid = true;
		}

		return valid;
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (codeCountdown != null) {
	        codeCountdown.onFinish();
	    }
	}

	@Override
	public String  getAnfanTitle() {
		return ZenvoNoPaySDK.getString("af_miss_pass");
	}

	@Override
	public View onCreateView() {
		View view = inflateViewByXML("activity_tab");
		tabStrip = (PagerSlidingTabStrip) findViewByName(view, "tabs");
		viewPager = (MyViewPager) findViewByName(view, "mvp");
		lineView = findViewByName(view, "view_line");
		pageViews = new ArrayList<View>();
		String[] titles = ZenvoNoPaySDK.getStringArray("af_modify_passwd");
		pagerAdapter = new ViewPagerAdapter(pageViews, titles);
		initPhoneResetPage();
		initOldPwdPage();
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		// With only two pages, a limit of 2 keeps both page views alive, so typed input survives
		// switching.
		viewPager.setOffscreenPageLimit(2);
		// These must run after initPhoneResetPage, because its switchStep(0) call makes the tabs
		// and line visible and enables scrolling.
		tabStrip.setVisibility(View.GONE);
		viewPager.setNoScroll(true);
		lineView.setVisibility(View.GONE);
		// Page index follows add order: 0 is the phone page and 1 is the old-password page.
		if(TextUtils.isEmpty(userInfo.getMobile())){
			 viewPager.setCurrentItem(1, false);
		}
		else{
			viewPager.setCurrentItem(0, false);
		}
		// An empty mobile becomes "" so isValidPhone rejects it rather than getting a null.
		phone = TextUtils.isEmpty(userInfo.getMobile()) ? "" : userInfo.getMobile();
		return view;
	}
	
	/**
	 *  初始化页面一（使用手机修改密码）
	 */
	private void initPhoneResetPage() {
		View phoneRepwdView = inflateViewByXML("activity_revise_pwd_use_phone");
		resetPwdLayout = (LinearLayout) findViewByName(phoneRepwdView, "ll_resetting_pwd");
		getCodeLayout = (LinearLayout) findViewByName(phoneRepwdView, "ll_get_code");
		confirmButton = (Button) findViewByName(phoneRepwdView, "anfan_btn_confirm");
		getCodeButton = (Button) findViewByName(phoneRepwdView, "anfan_btn_getcode");
		notReceiveCodeText= (TextView) findViewByName(phoneRepwdView, "tv_not_receive_code");
		notReceiveCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  // 下划线
		notReceiveCodeText.getPaint().setAntiAlias(true);//抗锯齿
		
		nextButton = (Button) findViewByName(phoneRepwdView, "anfan_btn_next");
		phoneInput = (ClearEditText) findViewByName(phoneRepwdView, "et_phone");
		// Only the masked number is shown; the unmasked value goes to the phone field in
		// onCreateView.
		if (!TextUtils.isEmpty(userInfo.getMobile()))
			phoneInput.setText(CommonUtil.maskPhone(userInfo.getMobile()));
		// The phone field is display-only: no clear icon, no editing, no focus.
		phoneInput.setClearIconVisible(false);
		phoneInput.setEnabled(false);
		phoneInput.setFocusable(false);
		codeInput = (EditText) findViewByName(phoneRepwdView, "et_code");
		resetPwdInput = (EditText) findViewByName(phoneRepwdView, "et_pwd");
		resetPwdAgainInput = (EditText) findViewByName(phoneRepwdView, "et_again_pwd");
		accountNameText = (TextView) findViewByName(phoneRepwdView, "tv_account_name");
		
		// This one dialog is also used by changePwdByOld, so this page must be set up before any
		// password request is sent.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);

		confirmButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		notReceiveCodeText.setOnClickListener(this);
		codeCountdown = new CodeCountdown(this, getCodeButton);
		
		switchStep(0);
		// Added first, so this page becomes pager index 0.
		pageViews.add(phoneRepwdView);
	}
	
	/**
	 * 初始化页面二（使用原密码修改密码）
	 */
	private void initOldPwdPage() {
		View oldPwdRepwdView = inflateViewByXML("activity_revise_pwd_use_oldpwd");
		updatePwdButton = (Button) findViewByName(oldPwdRepwdView, "anfan_uppass_updatebtn");
		oldPwdInput = (EditText) findViewByName(oldPwdRepwdView, "et_pwd1");
		newPwdInput = (EditText) findViewByName(oldPwdRepwdView, "et_pwd2");
		confirmPwdInput = (EditText) findViewByName(oldPwdRepwdView, "et_pwd3");
		bindPhoneText = (TextView) findViewByName(oldPwdRepwdView, "tv_bind");
		bindPhoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		bindPhoneText.getPaint().setAntiAlias(true);//抗锯齿
		bindPhoneText.setOnClickListener(this);

		updatePwdButton.setOnClickListener(this);
		// Added second, matching setCurrentItem(1) for accounts with no mobile.
		pageViews.add(oldPwdRepwdView);
	}

	
	/*
	 * 请求短信验证码
	 */
	private void requestSmsCode(String phone) {
		// Only the protocol parameter is sent.
		ParamsMap params = ParamsMap.builder(ApiHelper.protocol).create();
		ServerApi.userResetPwdSms(params,null,new BaseRequestCallback(this) {
			@Override
			public void beginOnNetWork() {
				// Blocks repeat taps while the request is in flight; both result callbacks make
				// the button clickable again.
				getCodeButton.setClickable(false);
			}

			@Override
			public void onBusinessResult(int state, String msg) {
				getCodeButton.setClickable(true);
				try {
				    // On state 1 the message is parsed as JSON and its "code" is saved before the
				    // countdown starts; a parse failure is only printed, leaving serverCode
				    // unchanged and the countdown not started.
				    if (state == 1) {
	                    JSONObject json = new JSONObject(msg);
	                    serverCode = json.getString("code");

	                    showShortToast(CommonUtil.getCodeSentTip());
	                    codeCountdown.start();
	                } else {
	                    showShortToast(msg);
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failedOnError(int state, String msg) {
				getCodeButton.setClickable(true);
			}
		});
	}

	/*
	 * 通过短信验证码 重置密码
	 */
	private void resetPwdBySms(String phone, String code, String newPwd) {
		// Sends the typed code and the new password as given.
		ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("code", code).put("password", newPwd)
				.create();
		ServerApi.userResetPwd(params,null,new BaseRequestCallback(this) {
			@Override
			public void beginOnNetWork() {
				confirmButton.setClickable(false);

				if(activityIsAvailable()){
					loadingDialog.show();
				}
				
			}

			@Override
			public void onBusinessResult(int state, String msg) {
				confirmButton.setClickable(true);

				if(activityIsAvailable()){
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

				if (state == 1) {
					showShortToast(ZenvoNoPaySDK.getString("af_modify_passwd_relogin"));
					finish();
					ZenvoNoPaySDK.getInstance().changeAccount(getActivity());
				} else {
					showToast(msg);
					// On a business failure the page goes back to the code step; codeInput keeps
					// its text while the password fields stay hidden.
					switchStep(0);
				}
			}

			@Override
			public void failedOnError(int state, String msg) {
				confirmButton.setClickable(true);
				
				if(activityIsAvailable()){
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		});
	}
	
	/*
	 * 通过原密码修改密码
	 */
	private void changePwdByOld(String oldPwd, String newPwd) {
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("old_password", oldPwd).put("new_password", newPwd).create();
        ServerApi.resetOldPwd(params,null,new BaseRequestCallback(this) {
			@Override
			public void beginOnNetWork() {
				if(activityIsAvailable()){
					loadingDialog.show();
				}
				
				updatePwdButton.setClickable(false);
			}

			@Override
			public void onBusinessResult(int state, String msg) {
				updatePwdButton.setClickable(true);

				if(activityIsAvailable()){
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

				if (state == 1) {
					showShortToast(ZenvoNoPaySDK.getString("af_modify_passwd_relogin"));
					finish();
					ZenvoNoPaySDK.getInstance().changeAccount(getActivity());
				} else {
					// Unlike the SMS flow, a failure leaves the page as is, with all three fields
					// still filled.
					showToast(msg);
				}
			}

			@Override
			public void failedOnError(int state, String msg) {
				updatePwdButton.setClickable(true);

				if(activityIsAvailable()){
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}
		});
	}
	
	/*
	 * 核对验证码
	 */
	private void verifyCode(String phone, String code) {
		// Appends the SDK app key to the typed code and MD5-hashes it; e.g. code "123456" is
		// hashed as "123456" followed by the key, and only an exact string match with serverCode
		// moves to step 1.
		String codeHash = Md5Util.md5(code + ZenvoNoPaySDK.getInstance().getCPInfo().getAppKey());

		if (codeHash.equals(serverCode)) {
			switchStep(1);
		} else {
			showToast(getString("need_input_correct_code"));
		}
	}
	
	/*
	 * 转换使用手机修改密码的步骤
	 */
	private void switchStep(int step) {
		// Step 0 shows tabs, the code-entry part and swiping; step 1 hides the tabs, locks the
		// pager and shows the password-entry part. Any other value does nothing.
		switch (step) {
		case 0:
			tabStrip.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			viewPager.setNoScroll(false);
			getCodeLayout.setVisibility(View.VISIBLE);
            notReceiveCodeText.setVisibility(View.VISIBLE);
			resetPwdLayout.setVisibility(View.GONE);
			codeCountdown.onFinish();
			break;
		case 1:
			tabStrip.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			viewPager.setNoScroll(true);
			getCodeLayout.setVisibility(View.GONE);
            notReceiveCodeText.setVisibility(View.GONE);
			resetPwdLayout.setVisibility(View.VISIBLE);
			accountNameText.setVisibility(View.GONE);

			// Password fields are cleared each time step 1 is entered.
			resetPwdInput.setText("");
			resetPwdAgainInput.setText("");
			codeCountdown.onFinish();
			break;

		default:
			break;
		}
	}

}
