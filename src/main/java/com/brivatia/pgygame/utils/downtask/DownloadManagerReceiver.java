/*
 * Turns notification broadcasts into calls on one static listener: a dismissed notification
 * reports its task id as cancelled, and a tap reports it as clicked. The listener is shared across
 * the process, so whichever object last called setListener gets every event, and nothing happens
 * while it is null.
 */
package com.brivatia.pgygame.utils.downtask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.module.common.util.download.DownloadNotifyListener;

public class DownloadManagerReceiver extends BroadcastReceiver {

    public static DownloadNotifyListener listener;

    public static void setListener(DownloadNotifyListener listener) {
        DownloadManagerReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final int progress = intent.getIntExtra("PROCESS", -1);
        // A missing extra reads as -1, and that -1 is passed on as the task id.
        final int taskId = intent.getIntExtra("DOWNLOAD_TYPE", -1);
        if ("notification_cancelled".equals(action)) {
            if (listener != null) {
                listener.onNotificationCancelled(taskId);
            }
        } else if ("notification_clicked".equals(action)) {
            // Taps on a notification whose last update was below 100 percent are ignored, so only
            // a finished download leads to an install.
            if (progress == 100) {
                if (listener != null) {
                    listener.onNotificationClicked(taskId);
                }
            }
        }
    }
}
