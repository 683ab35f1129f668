/*
 * Keeps a process-wide list of live activities, filled and emptied by lifecycle callbacks, and
 * counts started activities to tell when the app has gone to the background. The callbacks and
 * DialogHelper are set up only in the process whose name matches the package name. Other classes
 * read isInBackground() to react to a return from background, and use the finish methods to close
 * part or all of the activity stack.
 */
package com.brivatia.pgygame.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.ListUtils;
import app.lib.common.utils.AppStateUtils;
import app.client.common.account.AccountManager;
import app.lib.common.callback.ActivityCallbacks;

import com.brivatia.pgygame.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PgyApplication extends Application {
    /**
     * Static and synchronized, so all callers share one list. Entries are added in creation order,
     * so the last element is the newest activity.
     */
    public static final List<Activity> activityList = Collections.synchronizedList(new LinkedList<>());

    /**
     * Goes up on each activity start and down on each stop, so reaching 0 means no activity is
     * started.
     */
    public int startedCount = 0;
    public boolean isInBackground;

    public final void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public final void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public static void exitApp() {
        AccountManager.getInstance().release();

        // Activities are only asked to finish here. Their entries leave the list through
        // onActivityDestroyed, provided the callbacks were registered.
        if (ListUtils.isEmpty(activityList)) {
            return;
        }

        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * 结束指定 activity 以上所有 activity
     */
    public void finishActivitiesAbove(Class<? extends BaseActivity> clazz) {
        if (ListUtils.isEmpty(activityList)) {
            return;
        }
        if (clazz == null) {
            return;
        }
        // Walks from the newest activity backward, finishing each one until it finds one whose
        // exact class equals clazz; that activity and all older ones stay. For [Main, A, B] with
        // clazz Main, B and A are finished. Subclasses of clazz don't match, and if nothing
        // matches every activity is finished.
        List<Activity> finishedActivities = new ArrayList<>();
        for (int i = 0; i < activityList.size(); i++) {
            Activity activity = activityList.get(activityList.size() - 1 - i);
            if (clazz.equals(activity.getClass())) {
                break;
            }
            activity.finish();
            finishedActivities.add(activity);
        }
        if (finishedActivities.size() > 0) {
            activityList.removeAll(finishedActivities);
        }
    }

    /**
     * 结束所有 activity
     */
    public void finishAllActivities() {
        if (ListUtils.isEmpty(activityList)) {
            return;
        }

        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    public boolean isInBackground() {
        return isInBackground;
    }

    public final void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityCallbacks() {

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                super.onActivityDestroyed(activity);
                removeActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                super.onActivityStarted(activity);
                startedCount++;
                // On a return from background the count goes from 0 to 1, so isInBackground stays
                // true during that first start. BaseActivity.onStart runs after these callbacks
                // and relies on this to decide whether to show the hot-start ad.
                if (startedCount > 1) {
                    isInBackground = false;
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                super.onActivityStopped(activity);
                startedCount--;
                if (startedCount == 0) {
                    isInBackground = true;
                    AppStateUtils.onEnterBackground();
                } else {
                    isInBackground = false;
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String process = getProcessNameByPid(this, Process.myPid());
        // A null or different process name skips DialogHelper and the callbacks, so activity
        // tracking and background detection are off in that process.
        if (!TextUtils.isEmpty(process) && process.equals(getPackageName())) {
            DialogHelper.init(this);
            registerLifecycleCallbacks();
        }
    }

    public String getProcessNameByPid(Context context, int pid) {
        if (context == null) {
            return null;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
