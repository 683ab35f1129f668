/*
 * Keeps the application context and reads login and membership state from preferences through it,
 * then builds the membership prompts that send the user to the membership center. init must run
 * before anything else: until then appContext is null, so the state checks return false or 0 and
 * getAppContext returns null. Many methods are aliases that forward to one check, so isVip,
 * isShowAd and their relatives all rest on the saved token and service_type.
 */
package com.brivatia.pgygame.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.dialog.CommonDialog;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.WebUrlUtils;

import app.module.core.util.UrlConfig;

/**
 * 账号与会员状态（保存在偏好设置中，由登录和服务状态接口写入），以及会员、提示对话框
 */
public final class DialogHelper {
    /**
     * Set once by init; it holds the application context, so no Activity is retained by this
     * static field.
     */
    private static Context appContext;

    private DialogHelper() {
    }

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /* ---------------- 账号、会员状态 ---------------- */

    /** 已保存登录令牌 */
    public static boolean isLogin() {
        // An empty or missing access_token counts as logged out, which is the state
        // GradeUtils.onTokenInvalid leaves by writing an empty string.
        return appContext != null && !TextUtils.isEmpty(PreferenceUtils.getString("access_token", "", appContext));
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /** 服务类型：0 非会员，1、2 会员，3 超级会员 */
    public static int getServiceType() {
        // service_type is only consulted while a token exists, so a type still stored after logout
        // reads as 0.
        return isLogin() ? PreferenceUtils.getInt("service_type", 0, appContext) : 0;
    }

    public static boolean isVip() {
        // Any positive type counts as a member, so types 1, 2 and 3 all pass, and the ad checks
        // below flip with this result.
        return getServiceType() > 0;
    }

    public static boolean isMember() {
        return isVip();
    }

    /** 游戏加速需会员 */
    public static boolean hasAccelerateService() {
        return isVip();
    }

    /** 置顶房间需会员 */
    public static boolean canStickRoom() {
        return isVip();
    }

    /** 提供体验会员（服务端给出的体验天数大于 0） */
    public static boolean isTryEnabled() {
        // Unlike the membership checks this does not require login; only the stored trial day
        // count matters.
        return appContext != null && PreferenceUtils.getInt("enjoytryday", 0, appContext) > 0;
    }

    /** 广告入口只对非会员显示 */
    public static boolean isShowAd() {
        return !isVip();
    }

    public static boolean isShowRewardAd() {
        return isShowAd();
    }

    public static boolean isAdEnabled() {
        return isShowAd();
    }

    /** 退出登录后回到游戏主页时打开“我的”页 */
    public static boolean shouldOpenMinePage() {
        // Reading the LOGOUT flag does not clear it.
        return appContext != null && PreferenceUtils.getBoolean("LOGOUT", false, appContext);
    }

    /** 尚未取得房间信息时用于测延迟的服务器（host:port） */
    public static String getDefaultServer() {
        // Uri.getPort gives -1 when the URL names no port.
        Uri uri = Uri.parse(UrlConfig.getBaseUrl());
        return uri.getHost() + ":" + uri.getPort();
    }

    /* ---------------- 会员中心与对话框 ---------------- */

    public static void openVipCenter(Activity activity) {
        WebUrlUtils.openVipCenter(activity);
    }

    public static void renewVip(Activity activity) {
        openVipCenter(activity);
    }

    /** 开通会员提示：确定后打开会员中心 */
    public static void showVipDialog(Activity activity, int titleResId, int messageResId, int buttonResId) {
        // The negative button only closes the dialog; the positive one opens the membership center
        // through the captured activity.
        CommonDialog dialog = new CommonDialog(activity, R.layout.dialog_base_msg);
        dialog.setTitleText(titleResId);
        dialog.setMessageText(messageResId);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveButton(buttonResId, (d, which) -> openVipCenter(activity));
        dialog.show();
    }

    public static void showVipDialog(Activity activity) {
        // Default texts for a general online-membership prompt.
        showVipDialog(activity, R.string.online_vip, R.string.open_vip_set, R.string.for_membership);
    }

    public static void showOpenVipDialog(Activity activity, int titleResId, int messageResId, int buttonResId) {
        showVipDialog(activity, titleResId, messageResId, buttonResId);
    }

    public static void showMembershipDialog(Activity activity, int titleResId, int messageResId, int buttonResId) {
        showVipDialog(activity, titleResId, messageResId, buttonResId);
    }

    /** 非会员不能使用的功能 */
    public static void showNonMemberDialog(Activity activity) {
        showVipDialog(activity, R.string.online_vip, R.string.vip_no_match_limit, R.string.for_membership);
    }

    /** 只有“确定”按钮的提示 */
    public static void showTipDialog(Activity activity, String message) {
        CommonDialog dialog = new CommonDialog(activity, R.layout.dialog_base_positive_msg);
        dialog.setTitleText(R.string.hint);
        dialog.setMessageText(message);
        dialog.setPositiveText(R.string.OK);
        dialog.show();
    }

    public static void showMessageDialog(Activity activity, String message) {
        showTipDialog(activity, message);
    }

    /** 防止连击：500 ms 内的再次点击被忽略 */
    public abstract static class OnSingleClickListener implements View.OnClickListener {
        /**
         * Starting at half of Long.MIN_VALUE lets the first click pass: now minus this value is
         * huge but stays below Long.MAX_VALUE, whereas now minus Long.MIN_VALUE would overflow to
         * a negative result and block the first click.
         */
        private long lastClickTime = Long.MIN_VALUE / 2;

        /**
         * Final so subclasses cannot bypass the timing check; they implement onSingleClick
         * instead.
         */
        @Override
        public final void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // The time is kept per listener instance, and elapsedRealtime is unaffected by
            // wall-clock changes. Example: clicks at 1000 ms and 1400 ms are 400 apart, so the
            // second is dropped and lastClickTime stays 1000; a click at 1600 passes.
            if (now - lastClickTime >= 500) {
                lastClickTime = now;
                onSingleClick(v);
            }
        }

        public abstract void onSingleClick(View v);
    }

    public abstract static class ClickListener extends OnSingleClickListener {
    }
}
