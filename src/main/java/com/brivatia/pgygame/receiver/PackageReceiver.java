/*
 * On every broadcast it receives, it moves this app's task to the foreground, choosing the task
 * lookup by platform level.
 */
package com.brivatia.pgygame.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        bringAppToFront(context);
    }

    public static void bringAppToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Before Lollipop it scans up to 100 running tasks and moves the first whose top activity
        // belongs to this package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
                if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                    am.moveTaskToFront(task.id, 0);
                    return;
                }
            }
        } else {
            // From Lollipop on, getAppTasks lists only this app's tasks, so the first one is moved
            // to front and the loop stops; with no tasks nothing happens.
            for (ActivityManager.AppTask appTask : am.getAppTasks()) {
                appTask.moveToFront();
                break;
            }
        }
    }
}
