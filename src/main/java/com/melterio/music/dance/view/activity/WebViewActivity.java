/*
 * Screen that loads one page. The URL and title come from the launching intent and are applied in
 * initData, which runs after initView has wired the back button and the web client.
 */
package com.melterio.music.dance.view.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.melterio.music.dance.R;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.widgets.TitleNavBar;

/**
 * Shows a web page, such as an agreement: the "title" extra in the title bar, the "url" extra below.
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.titleBar)
    TitleNavBar mTitleBar;
    @BindView(R.id.webView)
    WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void initView() {
        mTitleBar.setLeftListener(v -> finish());
        // With a WebViewClient set, links the page follows load inside this view instead of being
        // handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        mTitleBar.setTitle(getIntent().getStringExtra("title"));
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
