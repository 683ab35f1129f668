/*
 * Tracks time spent in the background to decide when a hot-start ad is due.
 */
package app.lib.common.utils;

import android.os.SystemClock;

/**
 * 前后台状态：应用在后台停留满 30 秒后回到前台时显示一次热启广告
 */
public final class AppStateUtils {
    private static final long HOT_START_INTERVAL = 30 * 1000;
    /** 进入后台的时间，0 为没有待显示的热启广告 */
    private static long backgroundTime;

    private AppStateUtils() {
    }

    public static void onEnterBackground() {
        // elapsedRealtime keeps counting in deep sleep and is never 0 after boot.
        backgroundTime = SystemClock.elapsedRealtime();
    }

    public static boolean shouldShowHotStartAd() {
        // If the app went to the background at 10,000 ms, this is false at 35,000 and true at
        // 40,000.
        return backgroundTime > 0 && SystemClock.elapsedRealtime() - backgroundTime >= HOT_START_INTERVAL;
    }

    public static void onHotStartAdShown() {
        backgroundTime = 0;
    }
}
