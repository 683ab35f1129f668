/*
 * Opens in-app pages by starting WebActivity with extras that choose the page and whether to send
 * the login token, or hands an address to the system browser, and sets up a WebView for the page's
 * script bridge. Every open method ends in start(). The several openX names are aliases for the
 * two openWebPage overloads, while openAdvert uses its own extra keys. getPageUrl builds server
 * page addresses from the configured base url.
 */
package com.brivatia.pgygame.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivatia.pgygame.ui.activity.WebActivity;

import app.module.core.util.UrlConfig;

/**
 * 打开网页：应用内 WebActivity（按 WEB_LOAD_URL_TYPE 选择页面）或系统浏览器
 */
public final class WebUrlUtils {
    /** 网页调用客户端方法时使用的 JS 对象名 */
    public static final String JS_BRIDGE_NAME = "JsBridge";

    private WebUrlUtils() {
    }

    private static void start(Context context, Intent intent) {
        // Android throws when an activity is started from a non-Activity context such as the
        // application without FLAG_ACTIVITY_NEW_TASK. With an Activity the page joins the caller's
        // task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @param setToken  页面请求时带上登录令牌
     * @param setHeader 以请求头方式携带
     */
    public static void openWebPage(String type, boolean setToken, boolean setHeader, Context context) {
        openWebPage(type, null, setToken, setHeader, context);
    }

    /** url 用于 WEB_INTENT_URL 等直接给出地址的页面 */
    public static void openWebPage(String type, String url, boolean setToken, boolean setHeader, Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("WEB_LOAD_URL_TYPE", type);
        // intentUrl is put as null when called through the four-argument overload.
        intent.putExtra("intentUrl", url);
        intent.putExtra("setToken", setToken);
        intent.putExtra("setHeader", setHeader);
        start(context, intent);
    }

    public static void openPage(String type, boolean setToken, boolean setHeader, Context context) {
        openWebPage(type, setToken, setHeader, context);
    }

    public static void openUrl(String type, String url, boolean setToken, boolean setHeader, Context context) {
        openWebPage(type, url, setToken, setHeader, context);
    }

    public static void openWebUrl(String type, String url, boolean setToken, boolean setHeader, Context context) {
        openWebPage(type, url, setToken, setHeader, context);
    }

    public static void openWebView(String type, Context context) {
        openWebPage(type, false, false, context);
    }

    /** 广告页：关闭后回到游戏主页 */
    public static void openAdvert(String url, Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        // The address goes under WEB_AD_URL rather than intentUrl, and no token or header extras
        // are set.
        intent.putExtra("WEB_LOAD_URL_TYPE", "WEB_AD");
        intent.putExtra("WEB_AD_URL", url);
        start(context, intent);
    }

    /** 会员中心（开通、续费） */
    public static void openVipCenter(Context context) {
        openWebPage("WEB_MEMBER", true, false, context);
    }

    /**
     * 用系统浏览器打开
     *
     * @return 是否已打开
     */
    public static boolean openUrl(String url, Context context) {
        // A null or empty url returns false without starting anything.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean openBrowser(String url, Context context) {
        return openUrl(url, context);
    }

    /** 服务端网页地址：question、message、service、member、exchange、order */
    public static String getPageUrl(String key, Context context) {
        // Plain concatenation with no separator added: key order gives the base url followed
        // directly by web/order.
        return UrlConfig.getBaseUrl() + "web/" + key;
    }

    /** 当前页可后退，且不是登录跳转后的目标页（后退会再次跳转） */
    public static boolean canGoBack(WebView webView, String redirectUrl, String currentUrl) {
        // Back is refused while the WebView shows redirectUrl, so pressing back on the page
        // reached after login does not return to the page that redirected.
        return webView != null && webView.canGoBack() && !TextUtils.equals(webView.getUrl(), redirectUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void setupWebView(WebView webView, Object jsBridge) {
        WebSettings settings = webView.getSettings();
        // Script and DOM storage are enabled before the bridge is added, so page scripts can reach
        // jsBridge as JsBridge. Only methods annotated with @JavascriptInterface are exposed on
        // current Android versions. A wide viewport with overview mode fits wide pages to the
        // screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(jsBridge, JS_BRIDGE_NAME);
    }
}
