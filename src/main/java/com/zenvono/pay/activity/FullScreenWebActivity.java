package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.engine.UserDao;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.HttpUtil;
import com.zenvono.pay.utils.ImageSaver;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.StorageDirs;
import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.utils.WebViewConfigurator;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenWebActivity extends BaseActivity {

	public static final String logTag = FullScreenWebActivity.class.getSimpleName();

	/**
	 * Marker type for the object that createJsBridge returns; that object is registered with the
	 * WebView under the name "sdk".
	 */
	public interface JsBridgeApi {

	}

	WebView webView;

	/**
	 * Pending WebView upload callbacks; deliverUploadResult serves whichever one is non-null and
	 * then clears it.
	 */
	ValueCallback<Uri> uploadCallback;
	ValueCallback<Uri[]> uploadCallbackArray;
	AlertDialog imageDialog;
	/**
	 * Target file for a camera shot and for the re-saved upload image, renamed with the current
	 * millisecond time each time the dialog opens.
	 */
	String imagePath;

	private RelativeLayout errorLayout;
	private RelativeLayout loadingLayout;
	private TextView errorText;
	private ImageView backButton,closeButton;
	private TextView titleText;
	
	ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();

	/**
	 * Set by onReceivedError and reset by onPageStarted; the delayed task in onPageFinished reads
	 * it so an error layer is not replaced by the page.
	 */
	private boolean pageLoadFailed = false;
	/** The page now shown; only a page from the site that this screen was opened for may log in or read the token. */
	private volatile String pageUrl;

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 120:
					UserInfo userInfo = (UserInfo) msg.getData().getSerializable("user");
					if(userInfo!=null){
						// sdkListener is non-null here, because loginWithUserJson posts 120 only
						// when it is set.
						finishAll();
						ZenvoNoPaySDK.getInstance().addFloatBall();
						sdkListener.onLoginSuccess(userInfo.getOpenId(),userInfo.getToken());
						LogUtil.e(HttpUtil.class.getSimpleName(),"登录成功");
					}
					break;
				case 2:
					showUploadDialog();
					break;
				case 255:// 在handler中回调java方法
					invokeNamedMethod(msg);
					break;
			}
		};
	};

	protected void invokeNamedMethod(android.os.Message msg) {
		try {
			finish();
			String methodName = (String) msg.obj;
			Method callback = getClass().getDeclaredMethod(methodName);
			// A page may only call the methods that are marked for pages.
			if (callback.isAnnotationPresent(JavascriptInterface.class)) {
				callback.invoke(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read once when the activity is constructed; showUploadDialog checks it before building a
	 * file path on storage.
	 */
	boolean sdCardMounted = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and webView must exist before the configurator calls. Those calls run after
		// initWebViews, so any setting they touch replaces the value set there.
		initWebViews();
		setContainerBackgroundWhite();
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebViewConfigurator.applyBaseSettings(this, webView);
		WebViewConfigurator.applyExtraSettings(this, webView);

		setupCloseButton();
	}

	@SuppressLint("JavascriptInterface")
	private void initWebViews() {
		// Layout and views are looked up by resource name, not by generated ids.
		View contentView = inflateViewByXML("activity_full_screen_webview");
		setContentView(contentView);
		webView = (WebView) findViewByName(contentView, "webView");
		errorLayout = (RelativeLayout) findViewByName(contentView, "rl_error");
		loadingLayout = (RelativeLayout) findViewByName(contentView, "rl_loading");
		errorText = (TextView) findViewByName(contentView, "tv_error");
		titleText = (TextView) findViewByName(contentView, "tv_title");
		backButton = (ImageView) findViewByName(contentView, "iv_back");
		closeButton = (ImageView) findViewByName(contentView, "iv_close");
		setupTitle();

		setOnClickListeners( errorText, backButton,closeButton);

		final WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(StorageDirs.cacheDir.getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		String defaultUa = settings.getUserAgentString();
		// The SDK marker and app version are appended with no separator between them, e.g. default
		// UA + "/zenvono_mobile_android_sdk" + version.
		settings.setUserAgentString(defaultUa + "/zenvono_mobile_android_sdk" + PhoneUtil.app_version);

		LogUtil.e(logTag, "当前浏览器的ua：" + defaultUa + "/zenvono_mobile_android_sdk" + PhoneUtil.app_version);

		// Pages reach the bridge object as window.sdk.
		if (createJsBridge() != null) {
			webView.addJavascriptInterface(createJsBridge(), "sdk");
		}
		setupWebClients();
	}

	private void setupCloseButton() {
		// When the extra is true, the close button finishes only this activity; onMyClick makes
		// the same choice from the same extra.
		boolean needCloseFinishOne = getIntent().getBooleanExtra("full_finish_one", false);
		if (needCloseFinishOne) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	/**
	 * Bridge methods are called from page JavaScript on a WebView thread, not the main thread,
	 * which is why login hands off to the handler.
	 */
	private class JsBridge implements JsBridgeApi {

		@JavascriptInterface
		public void download(String url) {
			LogUtil.e(getTag(), "下载地址为" + url);
			CommonUtil.startDownload(FullScreenWebActivity.this, url);
		}

		/** 网页登录 **/
		@JavascriptInterface
		public void login(String json) {
			LogUtil.e(logTag,"第三方登录返回的字符串："+json);
			// Pages whose scheme and authority differ from the "url" extra are ignored without any
			// feedback.
			if (!isOwnPage()) {
				return;
			}
			try {
				try {
					// Expected shape is {"code":1,"msg":"...","data":"..."}. Code 1 logs in with
					// data, and any other code toasts msg. A missing key throws JSONException,
					// which is logged.
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.getInt("code");
					String errorMsg = jsonObject.getString("msg");
					String data = jsonObject.getString("data");
					if (code == 1) {
						try {
							loginWithUserJson(data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						showShortToast(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e(getTag(), e.getMessage().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/***
		 * 请求token接口
		 *
		 * @return java.lang.String
		 */
		@JavascriptInterface
		public String requestToken() {
			UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
			// An empty string is returned when no user is stored or when the calling page fails
			// isOwnPage.
			return userInfo!=null&&isOwnPage()?userInfo.getToken():"";
		}

		/** 返回游戏id **/
		@JavascriptInterface
		public String getGameId() {
			// Unlike login and requestToken, this value is returned without an origin check.
			return HttpUtil.appId;
		}

		@JavascriptInterface
		public void payResult(boolean success, String message) {

		}
	}

	private boolean isOwnPage() {
		Uri page = Uri.parse(String.valueOf(pageUrl)), own = Uri.parse(String.valueOf(getIntent().getStringExtra("url")));
		return TextUtils.equals(page.getScheme(), own.getScheme()) && TextUtils.equals(page.getAuthority(), own.getAuthority());
	}

	private void loginWithUserJson(String userJson) {
		// A null result means the data could not be turned into a user. On success the user is
		// stored in the SDK and in UserDao before message 120 is posted.
		UserInfo userInfo = UserInfo.newUserInfoWithData(userJson);
		if (userInfo!=null) {
			ZenvoNoPaySDK.getInstance().setUserInfo(userInfo);
			UserDao.getInstance(getActivity()).insertUser(userInfo);
			// 登录成功
			if (sdkListener != null) {
				Message message = new Message();
				message.what = 120;
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", userInfo);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} else {
			LogUtil.e(logTag, "登录失败");
			if (sdkListener != null) {
				// The failure message is "user:json" followed by the localized parse-error string.
				sdkListener.onLoginFailure("user:json" + ZenvoNoPaySDK.getString("af_parse_exception"));
			}
		}
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public View onCreateView() {
		// Returns null because the content view is set in initWebViews instead.
		return null;
	}

	private void setupWebClients() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			@SuppressLint("NewApi")
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// The callback is kept for onActivityResult or the dialog's dismiss listener, and
				// message 2 opens the dialog. Returning true tells the WebView the app will answer
				// the callback.
				uploadCallbackArray = valueCallback;
				handler.sendEmptyMessage(2);
				Log.e(getTag(), "openFileChooser4");
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtil.e(logTag, "当前加载进度10:" + newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				LogUtil.e(logTag, "该网页的标题：" + title);
				// The page title is shown only when the screen was opened without a "title" extra.
				if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && !TextUtils.isEmpty(title)) {
					titleText.setText(title);
				}
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				LogUtil.e(logTag, "onJsConfirm:" + message);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				LogUtil.e(logTag, "onJsAlert:" + message);
				ToastUtil.show(FullScreenWebActivity.this, message);

				// Returning false leaves the alert to the WebView's default handling after the
				// toast.
				return false;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e(logTag, "加载的url----》》" + url);
				if (url.startsWith("zy://")) {
					// 执行相应的Java方法
					String methodName = url.substring(url.lastIndexOf("/") + 1);
					// 在activity中回调java方法则执行finish
					android.os.Message msg = android.os.Message.obtain();
					msg.obj = methodName;
					msg.what = 255;
					handler.sendMessage(msg);
					return true;
				} else if (url.startsWith("mqqwpa://")) {// 打开QQ
					// This scheme is handed to an external app; if none can open it, the link is
					// only logged.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						LogUtil.e(logTag, "没有打开该链接的应用：" + url);
					}
					return true;
				}
				// Other URLs are loaded in this same WebView.
				view.loadUrl(url);
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtil.e(logTag, "页面加载失败");
				updateViewVisibility(1);
				pageLoadFailed = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.e(logTag, "页面加载完成");
				String cookieStr = CookieManager.getInstance().getCookie(url);
				LogUtil.e("TAG", "Cookies = " + cookieStr);

				// Reveals the page 500 ms after it finishes, unless an error has been recorded by
				// then.
				handler.postDelayed(new Runnable() {
					public void run() {
				if (!pageLoadFailed) {
					updateViewVisibility(3);
				}
					}
				},500);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.e(logTag, "页面加载开始:" + url);
				// Shows the loading layer and records the URL that isOwnPage checks while the page
				// runs.
				updateViewVisibility(2);
				pageLoadFailed = false;
				pageUrl = url;
			}
		});
	}

	@Override
	public void onBackPressed() {
        String url = getIntent().getStringExtra("url");
        // When the launch URL contains the login URL from SdkConfig, back leaves the activity
        // directly. Otherwise back walks the WebView history while the page layer is visible.
        if(url.contains(SdkConfig.getQqLoginUrl())){
			super.onBackPressed();
		}else{
			if (webView.getVisibility() == View.VISIBLE) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	public JsBridgeApi createJsBridge() {
		return new JsBridge();
	}

	@Override
	public String getAnfanTitle() {
		return null;
	}

	private void setupTitle() {
		// The user-agreement title hides the back-to-game control, and the user_recommend title is
		// blanked so onReceivedTitle can fill it from the page.
		String title = getIntent().getStringExtra("title");
		if (getString("user_agreement_title").equals(title)) {
			setAnfanBackGameVisibility(false);
		} else if(getString("user_recommend").equals(title)){
			title = "";
		}
		titleText.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.e(getTag(), "onResume");
	}

	protected void showUploadDialog() {
		// With no mounted storage, null is delivered so the page's pending chooser is answered.
		if (!sdCardMounted) {
			ToastUtil.show(this, "SDcard_no_exit");
			deliverUploadResult(null);
			return;
		}
		imagePath = StorageDirs.imageDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";

		String[] items = { ZenvoNoPaySDK.getString("af_open_camera"), ZenvoNoPaySDK.getString("af_select_gallery") };

		imageDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(ZenvoNoPaySDK.getString("af_upload_pic"))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						switch (which) {
							case 0:
								openCamera();
								break;
							case 1:
								openGallery();
								break;
							default:
								break;
						}
					}
				}).create();
		// Closing the dialog without a choice answers the pending callbacks with null. openCamera
		// and openGallery remove this listener first, so the callback stays pending until
		// onActivityResult.
		imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@SuppressLint("NewApi")
			public void onDismiss(DialogInterface dialogInterface) {
				LogUtil.e(logTag, "onDismiss");
				if (uploadCallback != null) {
					uploadCallback.onReceiveValue(null);
				}
				if (uploadCallbackArray != null) {
					uploadCallbackArray.onReceiveValue(null);
				}
			}
		});

		if (activityIsAvailable())
			imageDialog.show();
	}

	private void openCamera() {
		imageDialog.setOnDismissListener(null);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = new File(imagePath);
		if (!imageFile.exists()) {
			imageFile.getParentFile().mkdirs();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		} else {
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
		}
		startActivityForResult(intent, 2);
	}

	/**
	 * Registers imagePath in MediaStore as a JPEG entry.
	 */
	private void addImageToGallery() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, imagePath);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
		getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void openGallery() {
		imageDialog.setOnDismissListener(null);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 3 marks a gallery result in onActivityResult.
		startActivityForResult(intent, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only while an upload callback is pending. The camera path uses imagePath if the
		// file exists, and the gallery path uses data.getData(). When a bitmap decodes, it is
		// re-saved to imagePath and that file's Uri is delivered, even for a gallery pick.
		// Otherwise the raw result, possibly null when cancelled, is delivered.
		if (uploadCallback != null || uploadCallbackArray != null) {
			Uri result = null;
			Bitmap bitmap = null;
			if (requestCode == 2 && resultCode == getActivity().RESULT_OK) {// 拍照
				addImageToGallery();
				File file = new File(imagePath);
				if (file.exists()) {
					result = Uri.fromFile(file);
					getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					LogUtil.e(getTag(), "result1:" + result);
					LogUtil.e(getTag(), "path1:" + imagePath);
					bitmap = getBitmapFromUri(result, this);
				}
			} else if (requestCode == 3 && resultCode == getActivity().RESULT_OK) {// 选择图片
				result = null;
				if (data != null) {
					result = data.getData();
				}
				LogUtil.e(getTag(), "result2:" + result);
				bitmap = getBitmapFromUri(result, this);
			}
			if (bitmap != null) {
				ImageSaver.save(this, imagePath, bitmap, new ImageSaver.SaveCallback() {
					@Override
					public void onFinish() {
						Uri result = Uri.fromFile(new File(imagePath));
						LogUtil.e(getTag(), "result::" + result);
						deliverUploadResult(result);
					}
				});
			} else {
				deliverUploadResult(result);
			}
		}
	}

	/**
	 * The single-Uri callback takes precedence. The array callback receives {uri}, or null when
	 * nothing was chosen, which the WebView treats as cancel.
	 */
	private void deliverUploadResult(Uri uri) {
		if (uploadCallback != null) {
			LogUtil.e(getTag(), "mUploadMessage:" + uploadCallback);
			uploadCallback.onReceiveValue(uri);
			uploadCallback = null;
		} else if (uploadCallbackArray != null) {
			LogUtil.e(getTag(), "mUploadMessage_2:" + uploadCallbackArray);
			Uri[] uris = null;
			if (uri != null) {
				uris = new Uri[] { uri };
			}
			uploadCallbackArray.onReceiveValue(uris);
			uploadCallbackArray = null;
		}
	}

	/**
	 * Any failure, including a null uri, is printed and returns null.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		try {
			return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * State 1 shows the error layer, 2 the loading layer and 3 the page; any other value hides all
	 * three.
	 */
	private void updateViewVisibility(int state) {
		loadingLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		errorLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		webView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onMyClick(View view) {
		// Tapping the error text reloads the page, and back goes through onBackPressed. Close
		// finishes only this activity when "full_finish_one" is true and otherwise calls
		// finishAll.
		if (view == errorText) {
			webView.reload();
		} else if (view == backButton) {
			onBackPressed();
		} else if (view == closeButton) {
			boolean needCloseFinishOne = getIntent().getBooleanExtra("full_finish_one", false);
			if (needCloseFinishOne) {
				finish();
			}else{
				finishAll();
			}
		}
	}

}
