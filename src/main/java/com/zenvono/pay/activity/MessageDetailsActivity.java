package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.lib.utils.ToastUtil;
import com.zenvono.pay.utils.WebViewConfigurator;

import java.lang.reflect.Method;

public class MessageDetailsActivity extends BaseActivity {


    public static final String TAG = MessageDetailsActivity.class.getSimpleName();

    // 供JS调用Java函数方法
    public interface JSCallJavaInterface {

    }


    private void setupWebView() {

        // Runs after onCreateView set LOAD_DEFAULT, so this no-cache setting is the one that takes
        // effect.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.e(TAG, "\u5f53\u524d\u52a0\u8f7d\u8fdb\u5ea6:" + newProgress);
                // The bar is hidden at 100 and otherwise made visible with the current value, so a
                // new load brings it back after an earlier one hid it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // The alert text is shown as a toast.
                ToastUtil.showToast(MessageDetailsActivity.this, message);
                return false;
            }
        });

        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean handled = false;
                LogUtil.e(TAG, "\u52a0\u8f7d\u7684url----\u300b\u300b" + url);
                if (url.startsWith("zy://")) {
                    progressBar.setVisibility(View.GONE);

                    // 取出url最后一段作为要调用的方法名
                    String cmd = url.substring(url.lastIndexOf("/") + 1);

                    Message message = Message.obtain();
                    message.obj = cmd;
                    message.what = 0XFF;
                    // The method is not called here. It is posted to handler and runs later
                    // through invokeNamedMethod.
                    handler.sendMessage(message);
                    handled = true;

                } else if (url.startsWith("mqqwpa://")) {//跳转到qq
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.e(TAG, "没有打开该链接的应用：" + url);
                    }
                    handled = true;
                } else {
                    view.loadUrl(url);
                }
                return handled;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                LogUtil.e(TAG, "\u9875\u9762\u52a0\u8f7d\u5931\u8d25");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LogUtil.e(TAG, "\u9875\u9762\u52a0\u8f7d\u5b8c\u6210");
                // The bar is hidden 500 ms after the page finishes rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.e(TAG, "\u9875\u9762\u52a0\u8f7d\u5f00\u59cb:" + url);
            }
        });

    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0XFF:
                    MessageDetailsActivity.this.invokeNamedMethod(msg);
                    break;
                default:
                    break;
            }
        }
    };

    protected void invokeNamedMethod(android.os.Message msg){
        try {
            // The activity is finished before the lookup, whether or not a matching method is
            // found.
            finish();
            String methodName = (String) msg.obj;
            // Only methods declared on the runtime class with no parameters can match. A name with
            // no such method throws and is caught below.
            Method callback = getClass().getDeclaredMethod(methodName);
            // A page may only call the methods that are marked for pages.
            if (callback.isAnnotationPresent(JavascriptInterface.class)) {
                callback.invoke(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyJavaScript implements JSCallJavaInterface {
        @JavascriptInterface
        public void call(String phonNum) {
        }

        @JavascriptInterface
        public void download(String url) {
            CommonUtil.startDownload(MessageDetailsActivity.this, url);
        }
    }

    /**
     * Each call returns a new bridge object.
     */
    public JSCallJavaInterface createJsInterface() {
        return new MyJavaScript();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView() {

        View view = inflateViewByXML("activity_message_details");

        progressBar = (ProgressBar) findViewByName(view, "progressBar_top");
        webView = (WebView) findViewByName(view, "webView");
        titleView = (TextView) findViewByName(view, "tv_content_title");
        titleView.setText(getIntent().getStringExtra("content_title"));

        //初始化webview
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓冲的模式
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 设置js自动弹出窗口
        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置页面使用utf-8编码
        webView.getSettings().setLoadWithOverviewMode(true);// 以概览模式加载页面
        webView.getSettings().setDomStorageEnabled(true);// 支持domstorage

        String ua = webView.getSettings().getUserAgentString();
        // Appends a fixed suffix and the app version to the WebView's default user agent, so pages
        // can tell they are running inside this SDK.
        webView.getSettings().setUserAgentString(ua + "/zenvono_mobile_android_sdk" + PhoneUtil.app_version);
        if (createJsInterface() != null) {
            // The bridge is exposed to page scripts under the name "sdk".
            webView.addJavascriptInterface(createJsInterface(), "sdk");
        }

        setupWebView();

        return view;
    }



    @Override
    public void onBackPressed() {

        // Back first walks the WebView's own history, and only closes the screen when there is
        // nothing to go back to.
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else{
            super.onBackPressed();
        }

    }


    /**
     * Assigned only in onCreateView.
     */
    WebView webView;
    public TextView titleView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainerBackgroundWhite();
        //设置setting
        WebViewConfigurator.configureSettings(this, webView);
        //设置client
        WebViewConfigurator.configureClient(this, webView);
    }

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySDK.getString("af_mag_detail");
    }
}
