/*
 * Shows the page from the "url" extra in a full-screen WebView with JavaScript on. The plain
 * WebViewClient keeps link navigation inside this view instead of handing it to a browser.
 */
package com.news.juhe;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 打开广告的落地页（Intent 的 "url"）
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
