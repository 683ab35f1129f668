/*
 * Checks whether the app may show notifications on a given channel, and opens the system
 * notification settings page for this app, so a caller can test first and send the user to
 * settings when the test fails.
 */
package com.brivatia.pgygame.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationUtils {
    private NotificationUtils() {
    }

    /** 应用通知已开启，且渠道 channelId（存在时）未被关闭 */
    public static boolean isChannelEnabled(Context context, String channelId) {
        // The app-wide switch is tested first; when it is off, the channel state does not matter.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // Channels exist from Android 8.0 (API 26); below that the app-wide switch alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            // A channel that has not been created counts as enabled; only importance NONE, the
            // state of a channel the user turned off, gives false.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    /** 打开本应用的通知设置 */
    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra selects which app's settings page opens.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static void openNotificationSetting(Activity activity) {
        openNotificationSettings(activity);
    }
}
