/*
 * Reports whether the user has chosen a skin, judged by a non-empty skin_value preference.
 */
package app.client.core.utils;

import android.text.TextUtils;

import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.PreferenceUtils;

/**
 * 皮肤设置（ThemeColors 保存在偏好设置 skin_value）
 */
public final class SkinUtils {

    private SkinUtils() {
    }

    /** 用户选过皮肤 */
    public static boolean hasSkinConfig() {
        // The context check comes first, so with no context available this returns false without
        // reading preferences.
        return DialogHelper.getContext() != null
                && !TextUtils.isEmpty(PreferenceUtils.getString("skin_value", "", DialogHelper.getContext()));
    }
}
