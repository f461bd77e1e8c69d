/*
 * Shows one web page named by the launching intent's extras, with JavaScript and DOM storage
 * turned on and the user-agent string extended with an SDK marker and the app version. Links that
 * CommonUtil.isValidUrl accepts load in the same WebView. Any other link is handed to an
 * ACTION_VIEW intent. The back key walks the page history before it closes the screen.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.utils.CommonUtil;

/**
 * A web page (extra "url") under the title bar (extra "title"): notices, messages, customer service.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    public String getAnfanTitle() {
        // Null when the launching intent carries no title extra.
        return getIntent().getStringExtra("title");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView() {
        webView = (WebView) inflateViewByXML("activity_webview");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + "/zenvono_mobile_android_sdk" + PhoneUtil.app_version);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay here; other schemes (mqqwpa://, tel:, ...) go to their apps.
                if (CommonUtil.isValidUrl(url)) {
                    return false;
                }
                try {
                    // If no installed app handles the link, the exception is only logged;
                    // returning true still keeps the WebView from trying to load it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtil.e(getTag(), "no app for " + url);
                }
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        return webView;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
