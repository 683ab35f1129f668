/*
 * Reports whether the running Android version can use a translucent status bar.
 */
package app.client.core.util;

import android.os.Build;

public final class SystemUtils {
    private SystemUtils() {
    }

    /** 高于 5.0 时状态栏可透明 */
    public static boolean supportsTranslucentStatusBar() {
        // The comparison is strict, so this is true only from API 22 up; on API 21 itself it
        // returns false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
    }
}
