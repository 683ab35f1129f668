/*
 * Static entry points for launching pages, showing acceleration dialogs, starting acceleration,
 * handling an unauthorized reply, dismissing dialogs and converting dp. Every method forwards to
 * GradeUtils except the room head rights prompt, which opens DialogHelper's member dialog. The
 * class holds no state, so any page with an Activity at hand can call it.
 */
package app.client.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.GradeUtils;

/**
 * 页面跳转与加速入口（搜索页等）
 */
public final class AppUtils {

    /**
     * Private constructor, since the class only offers static methods.
     */
    private AppUtils() {
    }

    public static void launchActivity(Activity activity, Class<?> cls) {
        GradeUtils.launchActivity(activity, cls);
    }

    /** 没有加速权限：提示开通会员 */
    public static void handleNoAccelerateRight(Activity activity) {
        GradeUtils.showOpenAccelerateDialog(activity);
    }

    /** 正在联机：确认后断开联机再加速 */
    public static void handleOnlineState(Activity activity, Game game) {
        GradeUtils.showOnlineStateDialog(activity, game);
    }

    /** 正在加速另一个游戏：确认后切换 */
    public static void handleSwitchGame(Activity activity, Game game) {
        GradeUtils.showSwitchGameDialog(activity, game);
    }

    public static void startAccelerate(Activity activity, Game game) {
        GradeUtils.startAccelerate(activity, game);
    }

    public static void handleUnauthorized(Activity activity) {
        GradeUtils.handleUnauthorized(activity);
    }

    public static void dismissDialog(Dialog dialog) {
        GradeUtils.dismissDialog(dialog);
    }

    /**
     * Converts a dp value to pixels for the given context's display by forwarding to GradeUtils.
     */
    public static int dp2px(int dp, Context context) {
        return GradeUtils.dp2px(dp, context);
    }

    /** 没有设置房间头像的权限：提示开通会员 */
    public static void handleNoRoomHeadRight(Activity activity) {
        DialogHelper.showVipDialog(activity);
    }
}
