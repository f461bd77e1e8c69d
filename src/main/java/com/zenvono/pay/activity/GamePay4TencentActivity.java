/*
 * Payment screen for one order. onCreate reads the order, the notify URL and the raw order
 * response from the launching intent, fills in the game name, goods name and amount, prepares a
 * WebView, and takes the generated order id from the order response. Tapping confirm shows the
 * loading layout and, one second later, checks whether the target package can take a text share.
 * If so, requestWeChatPay asks the server for a pay URL and loads it into the WebView. The page
 * reports back through the JavaScript bridge named sdk. Results from onActivityResult and
 * PayResultHandler also become listener calls, and leaving with back reports a cancel.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.PayResultParser;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.dialog.PayFailureDialog;
import com.zenvono.pay.dialog.PaySuccessDialog;
import com.zenvono.pay.entity.Coupon;
import com.zenvono.pay.entity.CpInfo;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.entity.PayMethod;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.DataEyeUtil;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.utils.StorageDirs;
import com.zenvono.pay.view.LoadingDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GamePay4TencentActivity extends BaseActivity {
	private static final String simpleName = GamePay4TencentActivity.class
			.getSimpleName();
	private OrderInfo orderInfo;
	private String notifyUrl;
	private LinearLayout checkPayLayout;
	private LinearLayout loadingLayout;
	/**
	 * Read once in onCreate; only portrait sets up the service phone.
	 */
	private int orientation;

	private FrameLayout rootLayout;
	private ImageView closeView;
	private TextView gameNameView;
	private TextView goodsNameView;
	private TextView amountView;
	private RelativeLayout payTypeLayout;
	private Button confirmButton;
	private LoadingDialog loadingDialog;
	private String orderResponse;
	private PayResultHandler payHandler = new PayResultHandler();

	double amountValue = -1;
	ZenvoNoSDKListener sdkListener;

	private UserInfo userInfo;
	private CpInfo cpInfo;

	private Handler handler;
	private WebView webView;

	/**
	 * Listener, user and CP info are captured once at construction, so later changes in the SDK
	 * singleton are not seen here. PayJavaScrip is the exception: it re-reads the listener.
	 */
	public GamePay4TencentActivity() {
		sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
		userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
		cpInfo = ZenvoNoPaySDK.getInstance().getCPInfo();
		handler = new Handler();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(getTag(), "请求码:" + requestCode);
		LogUtil.i(getTag(), "响应码:" + resultCode);
		// Confirm is re-enabled first because beginOnNetWork in requestWeChatPay disables it.
		confirmButton.setClickable(true);
		// Only request code 0 is handled. The extras and respCode are read without null checks, so
		// data must carry them. 00 is handled as success, 02 as cancel, and 01 and 03 as failure,
		// with the error code and message formatted in.
		if (requestCode == 0) {
			if (data != null) {
				String str = data.getExtras().getString("respCode");
				String errorCode = data.getExtras().getString("errorCode");
				String errorDes = data.getExtras().getString("respMsg");
				StringBuilder info = new StringBuilder();
				// On success this activity finishes and then opens the result screen with the
				// goods name, amount and generated order id.
				if (str.equals("00")) {
					info.append(ZenvoNoPaySDK.getString("af_pay_succ"));
					onOrderCompleted();
					finish();
					Intent intent = new Intent(GamePay4TencentActivity.this,
							TencentPaySCActivity.class);
					intent.putExtra("name", goodsNameView.getText().toString());
					intent.putExtra("amount", orderInfo.getPayAmount());
					intent.putExtra("sdk_order_id",
							orderInfo.getGenerateOrderId());
					startActivity(intent);

				} else if (str.equals("02")) {
					info.append(ZenvoNoPaySDK.getString("af_pay_cancel"));
					// 交易取消
				} else if (str.equals("01")) {
					info.append(String.format(Locale.ENGLISH,
							ZenvoNoPaySDK.getString("af_pay_fail"), errorCode,
							errorDes));
					// 交易失败
					notifyPayFailure();
				} else if (str.equals("03")) {
					info.append(String.format(Locale.ENGLISH,
							ZenvoNoPaySDK.getString("af_pay_fail"), errorCode,
							errorDes));
					notifyPayFailure();
				}
			}
		}
	}

	/**
	 * Each notify helper does nothing when no listener is registered, and passes the order id
	 * taken from the order response.
	 */
	private void notifyPayFailure() {
		if (sdkListener != null) {
			sdkListener.onPayFailure(orderInfo.getGenerateOrderId());
		}
	}

	private void notifyPayUnderway() {
		if (sdkListener != null) {
			sdkListener.onPayUnderway(orderInfo.getGenerateOrderId());
		}
	}

	/**
	 * Routes the three clickable views; close behaves exactly like the back key, including its
	 * cancel report.
	 */
	@Override
	protected void onMyClick(View v) {
		if (v == confirmButton) {
			checkWeChatInstalled();
		} else if (v == closeView) {
			onBackPressed();
		} else if (v == payTypeLayout) {
			startActivity(new Intent(this, TencentPayTypeActivity.class));
		}
	}

	private void checkWeChatInstalled() {

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
		// The loading layout replaces the checkout layout, and the delayed post runs the check on
		// the UI thread one second later.
		setLoading(true);
		rootLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Asks the package manager for activities in the target package that accept a
					// plain-text share; a non-empty answer counts as installed.
					Intent intent = new Intent(Intent.ACTION_SEND, null);
					intent.setPackage("com.tencent.mm");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setType("text/*");
					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> activities = packageManager
							.queryIntentActivities(intent, 0);
					if (activities != null && !activities.isEmpty()) {
						requestWeChatPay();
					} else {
						// When the package is not installed, loading is undone and a custom toast
						// is shown centered on screen.
						setLoading(false);
						View toastView = getLayoutInflater().inflate(
								ResUtil.getLayout(GamePay4TencentActivity.this,
										"view_weixin_toast"), null);
						Toast toast = new Toast(GamePay4TencentActivity.this);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setView(toastView);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 1000);
	}

	/**
	 * Needs both cpInfo and orderInfo. order_id is stored before the coupons are parsed, so a
	 * missing coupons array still leaves the id set for getOrderId. If parsing fails, the error is
	 * printed and the id keeps its earlier value.
	 */
	private void parseOrderResponse() {
		if (cpInfo != null && orderInfo != null) {
			try {
				LogUtil.e(simpleName, "订单信息" + orderInfo.toString());
				JSONObject json = new JSONObject(orderResponse);
				LogUtil.i(getTag(), "创建订单成功");
				orderInfo.setGenerateOrderId(json.getString("order_id"));
				List<Coupon> coupons = Coupon.parseList(json.getJSONArray("coupons"));
				if (coupons != null) {
					coupons.size();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty hook called on the success paths before the listener or the result screen.
	 */
	public void onOrderCompleted() {
	}

	@Override
	public String getAnfanTitle() {
		return ZenvoNoPaySDK.getString("af_pay3");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// orderInfo is used unguarded below (getPayAmount, getGoodsName), so the launching intent
		// must carry it.
		orderInfo = intent.getParcelableExtra("orderInfo");
		notifyUrl = intent.getStringExtra("notifyUrl");
		orderResponse = intent.getStringExtra("orderResponse");
		orientation = getResources().getConfiguration().orientation;

		rootLayout = (FrameLayout) inflateViewByXML("activity_tencent_pay");
		closeView = (ImageView) findViewByName(rootLayout, "iv_close");
		gameNameView = (TextView) findViewByName(rootLayout, "tv_game_name");
		goodsNameView = (TextView) findViewByName(rootLayout, "tv_goods_name");
		amountView = (TextView) findViewByName(rootLayout, "tv_amount");
		payTypeLayout = (RelativeLayout) findViewByName(rootLayout,
				"rl_pay_type");
		checkPayLayout = (LinearLayout) findViewByName(rootLayout,
				"ll_check_pay");
		loadingLayout = (LinearLayout) findViewByName(rootLayout, "ll_loading");
		confirmButton = (Button) findViewByName(rootLayout, "btn_affirm");
		int amount = (int) (Double.valueOf(orderInfo.getPayAmount()) * 10);

		goodsNameView.setText(orderInfo.getGoodsName());

		gameNameView.setText(CommonUtil.getAppName(this));
		amountView.setText("\u00a5" + orderInfo.getPayAmount());

		confirmButton.setOnClickListener(this);
		closeView.setOnClickListener(this);
		payTypeLayout.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupServicePhone(rootLayout);
		}

		// initWebView looks web_view up inside rootLayout, so it runs after inflation. The layout
		// is set as content directly at the end.
		initWebView();
		parseOrderResponse();
		setContentView(rootLayout);
	}

	private void initWebView() {
		webView = (WebView) findViewByName(rootLayout, "web_view");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(StorageDirs.cacheDir.getPath());
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The SDK marker and app version are appended to the default user agent, so server pages
		// can tell they run inside this SDK.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
				ua + "/zenvono_mobile_android_sdk" + PhoneUtil.app_version);// 修改ua
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote WebView debugging follows the log switch and exists only from KitKat on.
			WebView.setWebContentsDebuggingEnabled(LogUtil.isLogEnabled());
		}
		// The bridge name matches the callback "window.sdk.payResult" that requestWeChatPay sends
		// to the server.
		webView.addJavascriptInterface(new PayJavaScrip(), "sdk");
		webView.setWebViewClient(new WebViewClient() {
			// http and https return false and stay in the WebView. Any other scheme is handed to
			// an ACTION_VIEW intent and consumed. If no app handles it, the exception is swallowed
			// and false lets the WebView try the URL itself. A URL without a scheme also stays.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean success;
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if (scheme != null) {
					switch (scheme) {
					case "http":
					case "https":
						success = false;
						break;
					default:
						try {
							final Intent intent = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(intent);
							success = true;
						} catch (Exception anfe) {
							success = false; // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP,
												// 会导致crash)
						}
						break;
					}
				} else {
					success = false;
				}
				return success;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	public View onCreateView() {
		return null;
	}

	private void setupServicePhone(FrameLayout root) {
		String servicePhone = CommonUtil.getServicePhoneText(SdkConfig.getServicePhone());
		SpannableStringBuilder textBuilder = new SpannableStringBuilder(
				servicePhone);
		String phone = SdkConfig.getServicePhone();
		int phoneIndex = servicePhone.indexOf(phone);
		// The span's click opens the dialer through ACTION_DIAL with a tel: URI rather than
		// placing the call.
		URLSpan phoneSpan = new URLSpan(SdkConfig.getServicePhone()) {
			@Override
			public void onClick(View widget) {
				LogUtil.e(getTag(), "f:" + getURL());
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
				phoneIntent.setData(Uri.parse("tel:" + getURL()));
				startActivity(phoneIntent);
			}
		};
		textBuilder.setSpan(phoneSpan, phoneIndex,
				phoneIndex + SdkConfig.getServicePhone().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Handles only what==1, whose obj must be a String map for PayResultParser. Listener calls
	 * happen in every branch, while the dialogs are shown only when activityIsAvailable() passes.
	 */
	@SuppressLint("HandlerLeak")
	private class PayResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				confirmButton.setClickable(true);
				@SuppressWarnings("unchecked")
				PayResultParser payResult = new PayResultParser(
						(Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					onOrderCompleted();
					notifyPaySuccess();
					if (activityIsAvailable())
						new PaySuccessDialog(GamePay4TencentActivity.this)
								.show();
				} else {
					// 判断resultStatus 为非 9000，则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						showShortToast(ZenvoNoPaySDK.getString("af_pay_result"));
						notifyPayUnderway();
					} else {
						// 其他值判断为支付失败
						notifyPayFailure();
						if (activityIsAvailable())
							new PayFailureDialog(GamePay4TencentActivity.this)
									.show();
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}

	private void notifyPaySuccess() {
		if (sdkListener != null) {
			sdkListener.onPaySuccess(orderInfo.getGenerateOrderId());
		}
	}

	public void notifyPayCancel() {
		if (sdkListener != null) {
			sdkListener.onPayCancel();
		}
	}

	/**
	 * Scans the pay methods for type wechat with pay type 2. The last match wins, adding the JS
	 * callback name and pay type and supplying the API. With no match, api stays null and no
	 * router is registered before the request.
	 */
	private void requestWeChatPay() {
		ParamsMap.Builder paramsMap = ParamsMap.builder(ApiHelper.protocol);
		paramsMap.put("order_id", getOrderId());
		String api = null;
		List<PayMethod> payMethods = ZenvoNoPaySDK.getInstance()
				.getPayMethodList();
		if (payMethods != null) {
			for (PayMethod payMethod : payMethods) {
				if (payMethod.getType().equals("wechat")
						&& payMethod.getPayType().equals("2")) {
					paramsMap.put("callback", "window.sdk.payResult");
					paramsMap.put("pay_type", payMethod.getPayType());
					api = payMethod.getApi();
				}
			}

		}
		if (api != null) {
			ApiHelper.registerRouterIfAbsent(api);
		}
		ServerApi.getWeiXinPay(api, paramsMap.create(), null,
				new BaseRequestCallback(this) {

					@Override
					public void onBusinessResult(int status, String data) {
						setLoading(false);
						try {
							// Status 1 with pay_type 2 loads the returned url into the WebView,
							// whose page answers later through the bridge, so confirm stays
							// disabled there. Every other outcome re-enables confirm.
							if (status == 1) {
								JSONObject result = new JSONObject(data);
								if (result.has("pay_type")
										&& result.getInt("pay_type") == 2) {
									webView.loadUrl(result.getString("url"));
								} else {
									result.getString("data");
									confirmButton.setClickable(true);
								}
							} else {
								confirmButton.setClickable(true);
								showShortToast(data);
							}
						} catch (Exception e) {
							e.printStackTrace();
							confirmButton.setClickable(true);
						}
					}

					@Override
					public void beginOnNetWork() {
						// Disabling confirm while the request runs blocks repeat submissions of
						// the same order.
						confirmButton.setClickable(false);
					}

					@Override
					public void failedOnError(int errorCode, String errorMsg) {
						confirmButton.setClickable(true);
						setLoading(false);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The cancel report follows the default back handling, which finishes the activity.
		super.onBackPressed();
		notifyPayCancel();
	}

	/**
	 * Returns an empty string when there is no order, so the request still gets an order_id
	 * parameter.
	 */
	private String getOrderId() {
		if (orderInfo != null) {
			return orderInfo.getGenerateOrderId();
		}
		return "";
	}

	/**
	 * Exactly one of the loading and checkout layouts is visible at a time.
	 */
	private void setLoading(boolean loading) {
		loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
		checkPayLayout.setVisibility(!loading ? View.VISIBLE : View.GONE);
	}

	private class PayJavaScrip {
		@JavascriptInterface
		public void payResult(final boolean isSuccess, final String message,
				final String data) {
			// Bridge methods are invoked off the UI thread, so the work is moved onto it. The
			// listener is fetched fresh here rather than taken from the constructor's copy.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BaseActivity.finishAll();
					ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance()
							.getSdkListener();
					try {
						// data must be JSON with an sn field. If it is missing or not JSON,
						// failure is reported with an empty order id, even when isSuccess is true.
						// Only success records the pay statistics.
						JSONObject object = new JSONObject(data);
						String orderId = object.getString("sn");
						if (isSuccess) {
							if (sdkListener != null)
								sdkListener.onPaySuccess(orderId);
							DataEyeUtil.statisticsWeiXinPay(orderInfo);
						} else if (sdkListener != null) {
							sdkListener.onPayFailure(orderId);
						}
					} catch (Exception e) {
						if (sdkListener != null)
							sdkListener.onPayFailure("");
					}

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(getTag(), "可见");
		// The window is shown on resume and hidden on pause.
		setVisible(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i(getTag(), "不可见");
		setVisible(false);
	}

	/**
	 * dialog must be assigned before the listener is clicked, since onClick dismisses it
	 * unchecked.
	 */
	static class DismissDialogListener implements View.OnClickListener {
		AlertDialog dialog;

		@Override
		public void onClick(View view) {
			this.dialog.dismiss();
		}
	}
}
