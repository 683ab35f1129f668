/*
 * Keeps the current skin name in a static field and maps it to a theme color. The field is loaded
 * from preferences when the class is first used and written back by setSkin. Only the black skin
 * counts as dark.
 */
package app.client.core.helper;

import android.content.Context;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.PreferenceUtils;

/**
 * 皮肤：white（默认）、black、pink、blue、green、purple，保存在偏好设置 skin_value
 */
public final class ThemeColors {
    /**
     * Read once at class initialization. If no context exists at that moment, the value falls back
     * to white and preferences are not read again later.
     */
    public static String skinValue = DialogHelper.getContext() == null ? "white"
            : PreferenceUtils.getString("skin_value", "white", DialogHelper.getContext());

    private ThemeColors() {
    }

    /**
     * The in-memory value changes even when there is no context to persist it.
     */
    public static void setSkin(String value) {
        skinValue = value;
        if (DialogHelper.getContext() != null) {
            PreferenceUtils.putString("skin_value", value, DialogHelper.getContext());
        }
    }

    public static boolean isDarkSkin() {
        return "black".equals(skinValue);
    }

    /** 当前皮肤的主题色 */
    public static int getThemeColor(Context context) {
        switch (skinValue) {
            case "black":
                return 0xFF2B2D33;
            case "pink":
                return 0xFFFF6FA5;
            case "blue":
                return 0xFF3D8BFF;
            case "green":
                return 0xFF33C481;
            case "purple":
                return 0xFF8B5CF6;
            default:
                // White and any unrecognised name fall to this branch, which uses the app's
                // primary color resource.
                return context.getResources().getColor(R.color.colorPrimary);
        }
    }
}
