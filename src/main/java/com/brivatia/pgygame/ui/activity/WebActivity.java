/*
 * Hosts a WebView page chosen by the WEB_LOAD_URL_TYPE extra. onCreate binds views and reads the
 * intent flags in initListeners; then handleLoadUrlType maps the type to targetUrl and calls
 * loadUrl. loadUrl shows a loading animation and either loads directly or, when the setToken flag
 * is on and an access token is stored, first fetches a token and loads with a Bearer Authorization
 * header. Callbacks from the BaseWebView parent switch the loading, failure and title state
 * through the shared loadFailed flag. The destroyed flag stops asynchronous token callbacks from
 * acting after onDestroy.
 */
package com.brivatia.pgygame.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.pgygame.utils.HtmlUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.RxUtils;
import app.module.core.util.UrlConfig;
import com.brivatia.pgygame.util.WebUrlUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseWebView;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseWebView implements View.OnClickListener {

    /**
     * Static, so all instances share it and it stays set until replaced; exitPage calls it only
     * for the "WEB_MESSAGE" type.
     */
    public static WebCloseCallback closeCallback;
    public static final String TAG = WebActivity.class.getSimpleName();

    public FrameLayout backgroundLayout;
    public TextView titleView;
    public ImageView loadingView;
    public AnimationDrawable webLoadingAnimation;
    public Disposable subscription;
    /**
     * URL given to the latest loadUrl call; together with redirectUrl it lets WebUrlUtils decide
     * whether back goes through web history.
     */
    public String currentUrl;
    public String redirectUrl;
    /**
     * Set when the network is down at load time, when a JS message contains "error", or on a
     * subscribe request; onLoginRequired uses it to choose between the page and the retry view.
     */
    public boolean loadFailed;
    /**
     * From the "setToken" extra; makes loadUrl fetch a token and send an Authorization header.
     */
    public boolean setTokenFlag;
    /**
     * Page to load, and the page reloaded by the retry button.
     */
    public String targetUrl;
    public String loadUrlType;
    public String intentUrl;
    public View failView;
    public View orderInfoView;
    public WebView pageWebView;
    /**
     * When true, exitPage opens GameMainActivity before finishing; set for ad pages, and from
     * "EXIT_FLAG" for member pages.
     */
    public boolean exitToGame = false;
    /**
     * Checked by token callbacks, which may arrive after onDestroy.
     */
    public boolean destroyed = false;

    public interface WebCloseCallback {
        void onClosed();
    }

    public static void setCloseCallback(WebCloseCallback callback) {
        closeCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        setContentView(R.layout.activity_web);
        // Order matters: handleLoadUrlType writes titleView and reads intentUrl, setTokenFlag and
        // pageWebView, all assigned in initListeners.
        initListeners();
        handleLoadUrlType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before disposing, so a callback already running sees the page as gone.
        destroyed = true;
        RxUtils.dispose(subscription);
        destroyWebView(backgroundLayout);
    }

    @Override
    public void onCloseRequest() {
        super.onCloseRequest();
        setLoading(true);
    }

    @Override
    public void onRefreshRequest() {
        super.onRefreshRequest();
        if (pageWebView != null) {
            // Queues setAuthToken on the WebView's message queue so the token goes to the page
            // after current work on that view; nothing happens if pageWebView is null.
            pageWebView.post(() -> {
                setAuthToken();
            });
        }
    }

    @Override
    public void onLoginRequired() {
        super.onLoginRequired();
        setLoading(false);
        // Ends loading and reveals either the page or, if any failure was recorded, the retry
        // view.
        if (!loadFailed) {
            pageWebView.setVisibility(View.VISIBLE);
        } else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onJsMessage(String message) {
        String shareTitle = HtmlUtils.parseTitle(message);
        titleView.setText(shareTitle);
        if (!TextUtils.isEmpty(message)) {
            // Matching ignores case, so a message "Load ERROR" marks the page as failed.
            if (message.toLowerCase().contains("error")) {
                loadFailed = true;
            }
        }
    }

    @Override
    public void onSubscribeRequest() {
        super.onSubscribeRequest();
        loadFailed = true;
    }

    @Override
    public void initListeners() {
        loadingView = findViewById(R.id.web_loading);
        // The loading view's background must be an AnimationDrawable, or this cast throws.
        webLoadingAnimation = (AnimationDrawable) loadingView.getBackground();
        orderInfoView = findViewById(R.id.order_info);
        orderInfoView.setOnClickListener((view) -> {
            onOrderInfoClick(view);
        });
        Button btnTryReload = findViewById(R.id.g_button);
        btnTryReload.setText(R.string.reload);
        btnTryReload.setOnClickListener(this);
        failView = findViewById(R.id.ll_load_fail);
        backgroundLayout = findViewById(R.id.fl_background);
        pageWebView = findViewById(R.id.m_web_view);
        titleView = findViewById(R.id.tv_title);

        if (getIntent() != null) {
            setTokenFlag = getIntent().getBooleanExtra("setToken", false);
            getIntent().getBooleanExtra("setHeader", false);
            intentUrl = getIntent().getStringExtra("intentUrl");
        }
        findViewById(R.id.fl_back).setOnClickListener(this);
    }

    @Override
    public void onPayResult(boolean isSuccess) {
        super.onPayResult(isSuccess);
        // The order info button appears after a successful payment and hides after a failed one.
        if (orderInfoView != null) {
            orderInfoView.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAlipayReturn() {
        super.onAlipayReturn();
        // Returning from Alipay leaves through exitPage, so the exit-to-game and close-callback
        // rules apply.
        exitPage();
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open item of pay popup or share dialog. On the bind-phone flow at
        // the account page it finishes directly. Otherwise it steps back in web history when
        // WebUrlUtils allows, and only then exits.
        if (isPayPopupShowing()) {
            dismissPayPopup();
        } else if (isShareDialogShowing()) {
            dismissShareDialog();
        } else if ("WEB_BIND_PHONE".equals(loadUrlType) && "http://console.vendor.example/mobile/account".equals(pageWebView.getUrl())) {
            finish();
        } else if (WebUrlUtils.canGoBack(pageWebView, redirectUrl, currentUrl)) {
            pageWebView.goBack();
        } else {
            exitPage();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.g_button) {
            // Retry hides the failure view and reloads targetUrl through loadUrl, which checks
            // connectivity again.
            failView.setVisibility(View.INVISIBLE);
            loadUrl(targetUrl);
        } else if (id == R.id.fl_back) {
            onBackPressed();
        }
    }

    public final void exitPage() {
        // Every path finishes; the game screen opens first when exitToGame is set, and the close
        // callback runs only for message pages.
        if (exitToGame) {
            startActivity(new Intent(WebActivity.this, GameMainActivity.class));
        } else if ("WEB_MESSAGE".equals(loadUrlType)) {
            WebCloseCallback callback = closeCallback;
            if (callback != null) {
                callback.onClosed();
            }
        }
        finish();
    }

    public final void handleLoadUrlType() {
        boolean loadWeb = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing type becomes "", which matches no case, so the null targetUrl of a fresh
            // page is passed to loadUrl.
            loadUrlType = bundle.getString("WEB_LOAD_URL_TYPE", "");
            switch (loadUrlType) {
                case "ACCOUNT_UNREGISTER":
                    // This page needs a token, so loading moves into onTokenFetched or
                    // onTokenFetchError and loadWeb is cleared.
                    subscription = UrlConfig.fetchToken()
                            .compose(RxUtils.ioMainSchedulers())
                            .subscribe((token) -> {
                                        onTokenFetched(token);
                                    },
                                    (error) -> {
                                        onTokenFetchError(error);
                                    });
                    loadWeb = false;
                    break;
                case "WEB_AD":
                    exitToGame = true;
                    titleView.setText("");
                    targetUrl = bundle.getString("WEB_AD_URL");
                    break;
                case "WEB_BIND_PHONE":
                    targetUrl = "https://login.vendor.example/login/token-login?url=https%3A%2F%2Fconsole-v2.vendor.example%2Fmobile-v2%2Faccount%2Fverify%3Ftype%3Dmobile";
                    break;
                case "WEB_QUESTION":
                    // Named pages ("question", "message", "service", "exchange", "member", and
                    // "order" elsewhere) are resolved by WebUrlUtils; the other types use fixed
                    // addresses.
                    targetUrl = WebUrlUtils.getPageUrl("question", this);
                    break;
                case "WEB_MESSAGE":
                    targetUrl = WebUrlUtils.getPageUrl("message", this);
                    break;
                case "WEB_CUSTOMER_SERVICE":
                    targetUrl = WebUrlUtils.getPageUrl("service", this);
                    break;
                case "WEB_CUSTOMER_SERVICE_VIP":
                    targetUrl = "https://service.vendor.example/";
                    break;
                case "PERSONAL_PRIVACY":
                    targetUrl = "http://url.vendor.example/qcYZda";
                    break;
                case "WEB_INTENT_URL":
                case "WEB_ONLINE_TUTORIAL":
                    // With no intentUrl the method returns early and no URL is loaded.
                    if (TextUtils.isEmpty(intentUrl)) {
                        return;
                    }
                    targetUrl = intentUrl;
                    break;
                case "WEB_MEMBER":
                    exitToGame = bundle.getBoolean("EXIT_FLAG", false);
                    targetUrl = WebUrlUtils.getPageUrl("member", this);
                    break;
                case "SAFE_HELP_URL":
                    targetUrl = "http://url.vendor.example/IdsWdq";
                    break;
                case "THIRD_SDK":
                    targetUrl = "http://url.vendor.example/ZJrcIb";
                    break;
                case "CALL_US":
                    targetUrl = "http://url.vendor.example/qWJZbq";
                    break;
                case "PRIVACY_REMARK":
                    targetUrl = "http://url.vendor.example/IZZbss";
                    break;
                case "WEB_PRIVACY_POLICY":
                    targetUrl = "http://url.vendor.example/ccqGHb";
                    break;
                case "WEB_USER_PRIVACY":
                    targetUrl = "http://url.vendor.example/qWJXJd";
                    break;
                case "WEB_COMMON_PROBLEM":
                    targetUrl = "https://service.vendor.example/category/173_1.html";
                    break;
                case "WEB_EXCHANGE":
                    targetUrl = WebUrlUtils.getPageUrl("exchange", this);
                    break;
                case "WEB_LOGOUT":
                    targetUrl = "http://service.vendor.example/question/5724.html";
                    break;
                default:
                    break;
            }
        }

        if (loadWeb) {
            LogUtils.info(TAG, "web loadUrl :" + targetUrl);
            loadUrl(targetUrl);
        }
    }

    public final void loadUrl(String url) {
        currentUrl = url;
        // The redirect lookup runs only for non-empty URLs, so Uri.parse never gets null or "".
        if (!TextUtils.isEmpty(currentUrl)) {
            Uri uri = Uri.parse(currentUrl);
            redirectUrl = uri.getQueryParameter("url");
        }
        setupWebView(pageWebView);
        // Being offline at load time marks failure in advance, so onLoginRequired shows the retry
        // view.
        loadFailed = !GradeUtils.isNetworkConnected(getApplication());
        setLoading(true);
        String token = PreferenceUtils.getString("access_token", "", this);
        // The token path runs only when the flag is set and an access token is stored; otherwise
        // the URL loads plainly.
        if (setTokenFlag && !TextUtils.isEmpty(token)) {
            subscription = UrlConfig.fetchToken()
                    .compose(RxUtils.ioMainSchedulers())
                    .subscribe((httpToken) -> {
                                loadUrlWithToken(url,httpToken);
                            },
                            (error) -> {
                                onTokenError(error);
                            });
        } else {
            pageWebView.loadUrl(url);
        }
    }

    /**
     * Builds the Authorization header from the stored access_token preference, e.g. token "t1"
     * gives "Bearer t1"; skipped once destroyed.
     */
    private void loadUrlWithToken(String url ,String httpToken) throws Exception {
        if (!destroyed) {
            String token = PreferenceUtils.getString("access_token", "", this);
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Authorization", "Bearer " + token);
            pageWebView.loadUrl(url, extraHeaders);
        }
    }

    private void onTokenError(Throwable error) throws Exception {
        LogUtils.debug("TAG>>>" + error.getMessage());
        // A failed token fetch is handled as unauthorized unless the activity is already
        // destroyed.
        if (!destroyed) {
            GradeUtils.handleUnauthorized(this);
        }
    }

    public final void setAuthToken() {
        String token = PreferenceUtils.getString("access_token", "", this);
        // Logs only whether a token exists, never its value.
        LogUtils.debug("setAuthToken>>>" + (TextUtils.isEmpty(token) ? "empty" : "present"));
        injectAuthToken(pageWebView, token);
    }

    public final void injectAuthToken(WebView webView, String token) {
        // An empty token sends nothing; otherwise the page's JS "setAuth" event receives it.
        if (!TextUtils.isEmpty(token)) {
            callJsEventWithArg(webView, "setAuth", token);
        }
    }

    public void loadUrlAsTokenPage(String url) {
        // Forces the token path for this load and for later loads in this activity.
        setTokenFlag = true;
        loadUrl(url);
    }

    /**
     * Start and stop are guarded by isRunning, so repeated calls with the same value do nothing
     * extra.
     */
    public final void setLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            if (!webLoadingAnimation.isRunning()) {
                webLoadingAnimation.start();
            }
        } else {
            if (webLoadingAnimation.isRunning()) {
                webLoadingAnimation.stop();
            }
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    private void onTokenFetched(String token) throws Exception {
        String url = "https://url.vendor.example/IdWHtq";
        // UrlConfig.appendToken adds the stored access_token to the unregister page address before
        // loading.
        targetUrl = UrlConfig.appendToken(url, PreferenceUtils.getString("access_token", "", this));
        loadUrl(targetUrl);
    }

    private void onTokenFetchError(Throwable error) throws Exception {
        // A failed token fetch still loads the unregister page, without a token.
        String url = "http://url.vendor.example/IdWHtq";
        targetUrl = url;
        loadUrl(url);
    }

    private void onOrderInfoClick(View view) {
        // The order page opens in OtherWebActivity with its address in the "URL" extra; when
        // offline a toast is shown instead.
        if (GradeUtils.isNetworkConnected(this)) {
            Intent orderIntent = new Intent(WebActivity.this, OtherWebActivity.class);
            String orderInfoUrl = WebUrlUtils.getPageUrl("order", this);
            orderIntent.putExtra("URL", orderInfoUrl);
            startActivity(orderIntent);
        } else {
            showToast(R.string.network_connect_fail);
        }
    }
}
