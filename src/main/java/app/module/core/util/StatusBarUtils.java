/*
 * Helpers that colour the status bar, switch its icons between dark and light, and lay content
 * beneath it. setColor and setTranslucentStatus both add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which
 * setStatusBarColor needs before it takes effect. fitStatusBar pairs the transparent bar with
 * extra top padding so a top view stays below it.
 */
package app.module.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、图标深浅与沉浸式
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension status_bar_height by name and returns 0 when the
        // resource is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 内容是否延伸到状态栏下（沉浸式） */
    public static boolean isImmersive() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @param alpha 叠加在颜色上的黑色透明度，0-255
     */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // The translucent flag must be off, otherwise the system keeps its own translucent bar and
        // ignores setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha darkens the colour: each channel is multiplied by 1 - alpha/255 and the result is
        // fully opaque. Example: red 200 with alpha 51 gives scale 0.8, then 160.5, truncated to
        // 160.
        float scale = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * scale + 0.5),
                (int) (Color.green(color) * scale + 0.5), (int) (Color.blue(color) * scale + 0.5)));
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        setColor(activity, color, alpha);
    }

    /** lightMode 为 true 时状态栏图标为深色 */
    public static void setLightMode(Activity activity, boolean lightMode) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; the other system UI flags on the decor view are
        // kept.
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** 深色皮肤：浅色图标 */
    public static void setDarkSkinStatusBar(Activity activity) {
        setLightMode(activity, false);
    }

    /** 浅色皮肤：深色图标 */
    public static void setLightSkinStatusBar(Activity activity) {
        setLightMode(activity, true);
    }

    /** 透明状态栏，内容延伸到状态栏下 */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** 透明状态栏，并给顶部视图加上状态栏高度的上内边距 */
    public static void fitStatusBar(Activity activity, View topView) {
        setTranslucentStatus(activity);
        if (topView != null) {
            // The height is added to the existing top padding, so calling this twice on one view
            // adds it twice.
            topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + getStatusBarHeight(activity),
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }
}
