/*
 * Static wrappers that build and show a Toast in one call.
 */
package app.lib.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showText(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Uses the short duration.
     */
    public static void showToast(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }
}
