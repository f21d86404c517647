/*
 * Loads the page given in the "url" intent extra into a WebView with JavaScript enabled.
 */
package com.example.mywhaleai.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;

/**
 * Shows the page of the "url" extra.
 */
public class WebViewCommonActivity extends BaseActivity {

    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view_common;
    }

    @Override
    public void initView() {
        super.initView();
        webView = findViewById(R.id.web_view);
        // JavaScript is off in a WebView by default, so pages that need scripts depend on this
        // line.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
