/*
 * Checks whether a service is running.
 */
package app.main.common.state;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 服务状态
 */
public final class ServiceUtils {
    private ServiceUtils() {
    }

    /** 本应用中类名为 className 的服务是否在运行 */
    public static boolean isServiceRunning(Context context, String className) {
        // getRunningServices reports only the caller's own services from Android 8.0 on.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // A fully qualified class name is needed because the comparison is exact; with no
            // match the method returns false.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
