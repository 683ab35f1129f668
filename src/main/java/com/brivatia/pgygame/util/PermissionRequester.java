/*
 * Wraps runtime permission requests in an RxJava Observable that emits one Boolean and completes.
 * It checks current grants first and, only when something is missing and the activity is a
 * ComponentActivity, registers a one-off launcher on the activity result registry and emits the
 * combined result from its callback. The string overload maps names sent from a web page to
 * permission names and logs the outcome.
 */
package com.brivatia.pgygame.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

/**
 * 运行时权限申请
 */
public final class PermissionRequester {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionRequester() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 申请权限，发出是否全部授予 */
    public static Observable<Boolean> request(Activity activity, String... permissions) {
        return Observable.create(emitter -> {
            // Starts true and is ANDed once per permission, so an empty permissions array counts
            // as granted.
            boolean granted = true;
            for (String permission : permissions) {
                granted &= hasPermission(activity, permission);
            }
            // Without a ComponentActivity there is no result registry, so a missing permission is
            // reported as false at once.
            if (granted || !(activity instanceof ComponentActivity)) {
                emitter.onNext(granted);
                emitter.onComplete();
                return;
            }
            // The holder lets the callback reach the launcher that register returns, since the
            // callback is created before that value exists.
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            // A key built from nanoTime keeps each registration distinct; registering on the
            // registry directly, rather than through registerForActivityResult, is allowed after
            // the activity has started.
            launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                    "permission" + System.nanoTime(), new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        // Unregistering frees the key, since a registration made this way is not
                        // removed with the activity lifecycle.
                        launcher.get().unregister();
                        // An empty result map, which the contract gives when the request is
                        // cancelled, counts as denied.
                        emitter.onNext(!result.isEmpty() && !result.containsValue(false));
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }

    public static Observable<Boolean> requestStorage(Activity activity) {
        return request(activity, STORAGE);
    }

    public static Observable<Boolean> requestStoragePermission(Activity activity) {
        return requestStorage(activity);
    }

    /**
     * 网页请求的权限：完整权限名，或省略 "android.permission." 前缀的名称（如 CAMERA）
     */
    public static void request(String method, Activity activity) {
        // E.g. "camera" becomes android.permission.CAMERA, while any name containing a dot is used
        // as given.
        String permission = method.contains(".") ? method : "android.permission." + method.toUpperCase();
        request(activity, permission).subscribe(granted -> LogUtils.debug("permission " + permission + " granted " + granted),
                e -> LogUtils.error("permission " + permission + " failure: " + e.getMessage()));
    }
}
