/*
 * Static helpers used across screens: starting activities, opening the market or settings,
 * handling an expired login, reading network and version state, mapping service types to icons,
 * unit conversion, building small views, managing popups, dialogs and animators, and starting game
 * acceleration. Most public methods are aliases that forward to one implementation, so behaviour
 * lives in startActivityWithIntent, onTokenInvalid, dp2px, setPopupStyle and a few others.
 * Membership prompts go through DialogHelper.showVipDialog, and the acceleration and logout paths
 * reach other screens through EventBus messages. No state is kept here.
 */
package com.brivatia.pgygame.util;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.application.PgyApplication;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.dialog.CommonDialog;
import com.brivatia.pgygame.enums.PopEnum;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.ui.activity.accelerate_room.AccelerateRoomActivity;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;

import app.module.core.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;

/**
 * 通用工具：页面跳转、尺寸换算、弹窗、剪贴板、网络状态、登录失效处理等
 */
public final class GradeUtils {

    private GradeUtils() {
    }

    /* ---------------- 页面跳转 ---------------- */

    public static void startActivity(Context context, Class<?> cls) {
        // A fresh Intent, so the call carries no extras.
        startActivityWithIntent(context, cls, new Intent());
    }

    public static void startActivityWithIntent(Context context, Class<?> cls, Intent intent) {
        // setClass overwrites any component the caller set, and the passed Intent is changed in
        // place.
        intent.setClass(context, cls);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK; without it Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void launchActivity(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void openActivity(Context context, Class<?> cls) {
        startActivity(context, cls);
    }

    public static void openActivityWithIntent(Context context, Class<?> cls, Intent intent) {
        startActivityWithIntent(context, cls, intent);
    }

    /** 进入游戏主页并关闭当前页 */
    public static void openGameMain(Activity activity) {
        // The new page starts before the current one finishes, so the current page leaves the back
        // stack and back from the main page does not return to it.
        startActivity(activity, GameMainActivity.class);
        activity.finish();
    }

    public static void launchHome(Activity activity) {
        openGameMain(activity);
    }

    /** 会员中心（开通、续费） */
    public static void openVipCenter(Context context) {
        WebUrlUtils.openVipCenter(context);
    }

    public static void toVipPage(Activity activity) {
        openVipCenter(activity);
    }

    public static void openRenewPage(Activity activity) {
        openVipCenter(activity);
    }

    /** 应用市场评分 */
    public static void openGrade(Activity activity) {
        try {
            // The market scheme opens whichever installed app handles it; if none does, the
            // exception is logged and nothing else happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            LogUtils.error("no app market: " + e.getMessage());
        }
    }

    public static void rateApp(Activity activity) {
        openGrade(activity);
    }

    public static void openAppSettings(Activity activity) {
        // An ActivityNotFoundException here propagates to the caller.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /* ---------------- 登录失效（401） ---------------- */

    /**
     * 登录失效：游戏主页在时由其中的联机页（API_UNAUTHORIZED）退出登录并打开登录页，
     * 否则在这里清除令牌并打开登录页
     */
    public static void onTokenInvalid(Context context) {
        boolean hasGameMain = false;
        // Iterates a snapshot array so activities added or removed meanwhile cannot disturb the
        // loop.
        for (Activity activity : PgyApplication.activityList.toArray(new Activity[0])) {
            // Finishing instances are ignored; one live GameMainActivity is enough to choose the
            // event path.
            hasGameMain |= activity instanceof GameMainActivity && !activity.isFinishing();
        }
        if (hasGameMain) {
            // The main page handles logout itself on this message, so the token is left in place
            // on this path.
            EventBus.getDefault().post(new EventBusMsg<>("API_UNAUTHORIZED"));
        } else {
            // An empty token makes DialogHelper.isLogin false from now on; startActivity adds
            // NEW_TASK when context is not an Activity.
            PreferenceUtils.putString("access_token", "", context);
            startActivity(context, LoginActivity.class);
        }
    }

    public static void handleUnauthorized(Context context) {
        onTokenInvalid(context);
    }

    public static void onTokenExpired(Context context) {
        onTokenInvalid(context);
    }

    public static void reLogin(Context context) {
        onTokenInvalid(context);
    }

    /* ---------------- 网络、版本 ---------------- */

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package cannot be looked up.
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /* ---------------- 会员 ---------------- */

    /** 服务类型（0 非会员，1、2 会员，3 超级会员）对应的会员等级，0 表示未开通 */
    public static int getVipLevel(int serviceType) {
        // Traced: 0 or below gives 0, 3 gives 2, and 1, 2 and any type above 3 give 1.
        return serviceType <= 0 ? 0 : serviceType == 3 ? 2 : 1;
    }

    /** 等级角标，0 表示无角标 */
    public static int getGradeIcon(int grade) {
        // Grades 1 and 2 get the member icon, 3 and above the super-member icon, 0 or below none.
        return grade <= 0 ? 0 : grade >= 3 ? R.drawable.svip_logo : R.drawable.vip_online_light;
    }

    /* ---------------- 尺寸 ---------------- */

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest for positive sizes: 10 dp at density 2.75
        // is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp, Context context) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(int dp, Context context) {
        return dp2px(context, dp);
    }

    public static int dp2pxInt(int dp, Context context) {
        return dp2px(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        // Returns an unrounded float and follows the user's font scale, unlike dp2px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // A null view, or one whose params are not margin params, is left unchanged.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Setting the params back requests a new layout so the margins take effect.
            view.setLayoutParams(params);
        }
    }

    public static void setLayoutMargins(View view, int left, int top, int right, int bottom) {
        setMargins(view, left, top, right, bottom);
    }

    /** 列表为空时显示的视图：图片、标题（0 为无）、副标题 */
    public static View createEmptyView(Context context, int topDp, int imageRes, int titleRes, int subRes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Only the top is padded, pushing the content down by topDp.
        layout.setPadding(0, dp2px(context, topDp), 0, 0);
        ImageView image = new ImageView(context);
        // The image is always added; only the texts are optional.
        image.setImageResource(imageRes);
        layout.addView(image);
        for (int res : new int[]{titleRes, subRes}) {
            // A resource ID of 0 skips that text, so passing 0 for both leaves the image alone.
            if (res != 0) {
                TextView text = new TextView(context);
                text.setText(res);
                text.setGravity(Gravity.CENTER);
                text.setPadding(0, dp2px(context, 12), 0, 0);
                layout.addView(text);
            }
        }
        return layout;
    }

    /** 在广告容器右上角加“跳过”按钮 */
    public static void addSkipButton(Context context, FrameLayout container, View.OnClickListener listener) {
        TextView skip = new TextView(context);
        skip.setText(R.string.skip);
        skip.setTextColor(Color.WHITE);
        skip.setPadding(dp2px(context, 12), dp2px(context, 4), dp2px(context, 12), dp2px(context, 4));
        // Translucent black background so the label stays readable over the ad.
        skip.setBackgroundColor(0x66000000);
        skip.setOnClickListener(listener);
        // Anchored top-end inside the FrameLayout, 16 dp from the top and end edges.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.setMargins(0, dp2px(context, 16), dp2px(context, 16), 0);
        container.addView(skip, params);
    }

    public static void addSplashSkipView(Context context, FrameLayout container, View.OnClickListener listener) {
        addSkipButton(context, container, listener);
    }

    /** 密码明文 / 密文切换：visible 为切换前的状态；图标以 selected 表示明文 */
    public static void switchPasswordVisible(boolean visible, EditText editText, ImageView icon) {
        // visible is the state before the tap: true switches to masked text, false to plain text.
        editText.setTransformationMethod(visible ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        // Icon selection follows the new state, selected meaning plain text.
        icon.setSelected(!visible);
        // Changing the transformation resets the cursor, so it is moved back to the end.
        editText.setSelection(editText.getText().length());
    }

    public static void setPasswordVisibility(boolean visible, EditText editText, ImageView icon) {
        switchPasswordVisible(visible, editText, icon);
    }

    public static boolean copyToClipboard(Context context, CharSequence text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false without touching the clipboard when there is no manager or the text is
        // empty.
        if (manager == null || TextUtils.isEmpty(text)) {
            return false;
        }
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static boolean copyText(Context context, CharSequence text) {
        return copyToClipboard(context, text);
    }

    /* ---------------- 弹窗、对话框、动画 ---------------- */

    /** 覆盖整个窗口显示 */
    public static void showPopupWindow(View parent, PopupWindow popupWindow) {
        // Transparent background so only the content view is seen; CENTER with zero offsets places
        // it in the middle of parent's window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public static void showPopup(View parent, PopupWindow popupWindow) {
        showPopupWindow(parent, popupWindow);
    }

    /**
     * 弹窗通用设置
     *
     * @param style PopEnum：TYPE_COMMON 普通，TYPE_SLOPE 斜出（菜单），TYPE_PULL 下拉（筛选）
     */
    public static void setPopupStyle(PopupWindow popupWindow, int style) {
        // Focusable plus outside-touchable with a background lets a tap outside or the back key
        // close the window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // TYPE_COMMON and any other value keep the default animation.
        if (style == PopEnum.TYPE_SLOPE) {
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        } else if (style == PopEnum.TYPE_PULL) {
            popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        }
    }

    public static void setupPopup(PopupWindow popupWindow, int style) {
        setPopupStyle(popupWindow, style);
    }

    public static void dismissPopups(PopupWindow... popupWindows) {
        for (PopupWindow popupWindow : popupWindows) {
            // Null entries and windows already hidden are skipped, so callers can pass every popup
            // they hold.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    public static void dismissPopup(PopupWindow popupWindow) {
        dismissPopups(popupWindow);
    }

    public static void dismissPopupWindows(PopupWindow... popupWindows) {
        dismissPopups(popupWindows);
    }

    public static void dismiss(PopupWindow... popupWindows) {
        dismissPopups(popupWindows);
    }

    public static void dismissDialogs(Dialog... dialogs) {
        for (Dialog dialog : dialogs) {
            // Same rule as for popups: null or hidden dialogs are skipped.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismissDialogs(dialog);
    }

    public static void cancelAnimators(Animator... animators) {
        for (Animator animator : animators) {
            if (animator != null) {
                // cancel stops an animator where it is and has no effect on one that is not
                // running.
                animator.cancel();
            }
        }
    }

    public static void cancelAnimator(Animator animator) {
        cancelAnimators(animator);
    }

    /** 未开通加速服务：提示开通会员 */
    public static void showOpenAccelerateDialog(Context context) {
        // context must be an Activity, because it is cast before the dialog is built.
        DialogHelper.showVipDialog((Activity) context, R.string.online_vip, R.string.open_vip_accelerate, R.string.for_membership);
    }

    /** 置顶房间数已达上限：提示开通会员 */
    public static void showStickLimitDialog(Activity activity) {
        DialogHelper.showVipDialog(activity, R.string.online_vip, R.string.vip_stick_room, R.string.for_membership);
    }

    /** 非会员可用的房间人数等已达上限：提示升级会员 */
    public static void showUpgradeDialog(Context context) {
        // context must be an Activity, because it is cast before the dialog is built.
        DialogHelper.showVipDialog((Activity) context, R.string.online_vip, R.string.vip_upgrade_room, R.string.for_membership);
    }

    /* ---------------- 游戏加速 ---------------- */

    /** 打开加速页加速该游戏（extra "game" 为含 Parcelable "game" 的 Bundle） */
    public static void startAccelerate(Context context, Game game) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("game", game);
        Intent intent = new Intent();
        intent.putExtra("game", bundle);
        // startActivityWithIntent adds NEW_TASK when context is not an Activity.
        startActivityWithIntent(context, AccelerateRoomActivity.class, intent);
    }

    /** 正在加速另一个游戏：确定后改为加速该游戏 */
    public static void showSwitchGameDialog(Context context, Game game) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_base_msg);
        dialog.setTitleText(R.string.g_dialog_title);
        // The game title fills the placeholder of the message string.
        dialog.setMessageText(context.getString(R.string.switch_accelerate_game, game.getTitle()));
        dialog.setNegativeText(R.string.cancel);
        // Cancel only closes; OK starts acceleration for this game.
        dialog.setPositiveButton(R.string.OK, (d, which) -> startAccelerate(context, game));
        dialog.show();
    }

    /** 正在联机：确定后断开联机（VPN_DISCONNECT）再加速该游戏 */
    public static void showOnlineStateDialog(Context context, Game game) {
        CommonDialog dialog = new CommonDialog(context, R.layout.dialog_base_msg);
        dialog.setTitleText(R.string.g_dialog_title);
        dialog.setMessageText(R.string.accelerate_interrupts_online);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveButton(R.string.OK, (d, which) -> {
            // The disconnect message is posted before the acceleration page is started.
            EventBus.getDefault().post(new EventBusMsg<>("VPN_DISCONNECT"));
            startAccelerate(context, game);
        });
        dialog.show();
    }

    public static void showStopOnlineDialog(Context context, Game game) {
        showOnlineStateDialog(context, game);
    }

    /* ---------------- 服务、线程 ---------------- */

    public static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // For a Byte argument %X prints the unsigned value, so -1 becomes "FF"; {0x0A, -1}
            // yields "0A FF" once trim removes the last space, and empty data gives "".
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }

    public static void shutdownExecutors(ExecutorService... executors) {
        for (ExecutorService executor : executors) {
            if (executor != null) {
                // shutdownNow interrupts running tasks and drops queued ones; null entries are
                // skipped.
                executor.shutdownNow();
            }
        }
    }

    /** 依次关闭，忽略 null 与关闭时的异常 */
    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            // Each close runs in its own try, so one failure is logged and the rest are still
            // closed.
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (Exception e) {
                LogUtils.error("close failure: " + e.getMessage());
            }
        }
    }
}
