package com.zenvono.pay.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Finishes the set-up of a web screen's WebView after the screen has set its own clients, and loads the
 * page its starter passed: "html" as content, else "url".
 */
public class WebViewConfigurator {

    public static void configureSettings(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /** Keeps the clients the screen set and loads its first page. */
    public static void configureClient(Activity activity, WebView webView) {
        String html = activity.getIntent().getStringExtra("html");
        String url = activity.getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(html)) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public static void applyBaseSettings(Activity activity, WebView webView) {
        configureSettings(activity, webView);
    }

    public static void applyExtraSettings(Activity activity, WebView webView) {
        configureClient(activity, webView);
    }
}
