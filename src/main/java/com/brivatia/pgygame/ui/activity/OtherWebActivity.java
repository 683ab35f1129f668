/*
 * Shows a web page in its own screen: onCreate wires the title, loading view and back button, then
 * loads the URL from the intent, adding an Authorization header when logged in. Callbacks from
 * BaseWebView hide the loading view and set the title, and back presses close open popups before
 * walking the web history. Without a URL the screen closes at once.
 */
package com.brivatia.pgygame.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseWebView;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.utils.HtmlUtils;

import java.util.Collections;

/**
 * 第二个网页（订单信息、网页里打开的新页面）：打开 extra "URL"，已登录时带上登录令牌
 */
public class OtherWebActivity extends BaseWebView {
    public TextView titleView;
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titleView = findViewById(R.id.tv_title);
        loadingView = findViewById(R.id.web_loading);
        findViewById(R.id.fl_back).setOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.m_web_view);
        setupWebView(webView);
        String url = getIntent().getStringExtra("URL");
        // An empty or missing URL finishes before anything is loaded; return keeps the rest of
        // onCreate from running.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        String token = PreferenceUtils.getString("access_token", "", this);
        // The token comes from the same access_token preference isLogin checks, so the Bearer
        // header is only sent with a non-empty token.
        webView.loadUrl(url, DialogHelper.isLogin() ? Collections.singletonMap("Authorization", "Bearer " + token)
                : Collections.emptyMap());
    }

    /** 网页加载完成（消息 11） */
    @Override
    public void onLoginRequired() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    /** 网页标题（消息 2200） */
    @Override
    public void onJsMessage(String message) {
        titleView.setText(HtmlUtils.parseTitle(message));
    }

    @Override
    public void onBackPressed() {
        // One press undoes one layer: the pay popup, then the share dialog, then page history are
        // each consumed before the screen itself closes.
        if (isPayPopupShowing()) {
            dismissPayPopup();
        } else if (isShareDialogShowing()) {
            dismissShareDialog();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and passes the background container that holds the WebView.
        destroyWebView(findViewById(R.id.fl_background));
    }
}
