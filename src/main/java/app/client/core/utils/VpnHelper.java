/*
 * Posts and removes the ongoing notification shown while a room is online or a game is being
 * accelerated. Every path goes through showNotification, which builds the notification under a
 * fixed id and channel. Posting again therefore replaces the text in place instead of adding a
 * second notification. stopForegroundCompat ends the service's foreground state and cancels that
 * same id.
 */
package app.client.core.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.receiver.PackageReceiver;

/**
 * 联机、加速的常驻通知（与 PgyVpnService 的前台通知同为 id 1、渠道 channel_one_id），
 * 点击时回到应用
 */
public final class VpnHelper {
    /**
     * Sharing this id with the VPN service's foreground notification is what lets a later post
     * overwrite the service's notification.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * On Android 8.0+ a notification must name a channel, so this id is used both to create the
     * channel and to build.
     */
    private static final String CHANNEL_ID = "channel_one_id";

    private VpnHelper() {
    }

    /**
     * @param accelerate 为 true 时是游戏加速，text 为游戏名；否则为联机
     */
    public static void showNotification(Context context, boolean accelerate, String text) {
        // Builds the notification from the mode and text and posts it under NOTIFICATION_ID,
        // replacing whatever is shown under that id. For example, accelerate=true with text ""
        // gives the accelerate_ing string plus a space, which trim() then removes.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates it, so calling this on every
            // post is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "channel_name", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        String content = context.getString(accelerate ? R.string.accelerate_ing : R.string.onlining) + " " + text;
        // Tapping sends a broadcast to PackageReceiver. FLAG_UPDATE_CURRENT reuses the
        // PendingIntent for request code 1, and FLAG_IMMUTABLE is required from Android 12 on.
        builder.setSmallIcon(R.drawable.icon_normal_push)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content.trim())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getBroadcast(context, 1, new Intent(context, PackageReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setWhen(System.currentTimeMillis());
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Same as showNotification; kept as a separate entry point for the accelerate flow.
     */
    public static void showAccelerateNotification(Context context, boolean accelerate, String text) {
        showNotification(context, accelerate, text);
    }

    /**
     * Also just reposts, relying on the fixed id to replace the current text.
     */
    public static void updateNotification(Context context, boolean accelerate, String text) {
        showNotification(context, accelerate, text);
    }

    /** 停止前台并移除通知 */
    public static void stopForegroundCompat(Service service) {
        // Cancelling the id as well removes a notification that showNotification posted outside
        // the service's own foreground state.
        service.stopForeground(true);
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
