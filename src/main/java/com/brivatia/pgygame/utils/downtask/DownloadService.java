/*
 * Downloads a file over HTTP into the app's download folder, shows a progress notification for
 * each task, checks the finished file's MD5 and opens the system package installer when it
 * matches. Each startDownload call takes a new task id from a rising counter, and that id serves
 * as the notification id, as the PendingIntent request code and as the key into both the static
 * path map and the binder's disposable map. Notification taps and dismissals come back through
 * DownloadManagerReceiver, which calls this service as its listener, so cancel and install act on
 * the task id the broadcast carries. Static fields hold the paths and the last verified task, so
 * installCompletedApk can run from outside the service after install permission has been granted.
 */
package com.brivatia.pgygame.utils.downtask;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import core.module.common.util.FileUtils;
import core.module.common.util.download.DownloadNotifyListener;
import app.modules.common.utils.StoragePathUtils;
import com.brivatia.pgygame.util.RxUtils;
import app.lib.common.utils.ToastUtils;
import com.brivatia.pgygame.util.LogUtils;

import com.brivatia.pgygame.R;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class DownloadService extends Service implements DownloadNotifyListener {

    /**
     * Overwritten by each startDownload, which reads it back at once through getNotificationId to
     * key the path and disposable maps.
     */
    public static int currentNotificationId;

    /**
     * The counter starts at 100 and nothing shown resets it, so the first download gets 100, the
     * second 101, and so on.
     */
    public static int nextNotificationId = 100;

    /**
     * Maps a task id to the full path of the saved file. putFilePath creates the map on first use,
     * so it is null until then and every reader checks for that. An entry is removed once the
     * installer is launched, on an MD5 mismatch, or on a verify error.
     */
    public static SparseArray<String> downloadedFilePaths;

    /**
     * Holds the task id of the last download whose MD5 matched; installCompletedApk installs from
     * it, and it is 0 until a download verifies.
     */
    public static int completedTaskId;

    /**
     * This is computed once, when the service instance is constructed.
     */
    public final String saveDir = StoragePathUtils.getDownloadPath();

    public final DownloadBinder binder = new DownloadBinder();

    /**
     * Holds the name of the latest download and is overwritten by every startDownload; each
     * callback uses its own copy, taskFileName.
     */
    public String fileName;

    /**
     * Returns the id of the most recently started download. Each download's callbacks keep their
     * own task id.
     */
    public static int getNotificationId() {
        return currentNotificationId;
    }

    /**
     * The id is returned so startDownload can store it and take it in one expression.
     */
    public static int setNotificationId(int id) {
        currentNotificationId = id;
        return id;
    }

    public static int nextTaskId() {
        // The post-increment returns the current value and then advances it, e.g. 100 is returned
        // and the counter becomes 101.
        return nextNotificationId++;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration, notification taps and dismissals reach no listener and do
        // nothing.
        DownloadManagerReceiver.setListener(this);
    }

    @Override
    public void onNotificationCancelled(int taskId) {
        binder.cancelDownload(taskId);
    }

    @Override
    public void onNotificationClicked(int taskId) {
        // This uses the activity stored by the most recent startDownload. If none was stored, the
        // binder's installApk returns without acting.
        binder.installApk(binder.activity, taskId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A negative progress leaves out the bar and the percent text. The receiver gets the task id
     * in DOWNLOAD_TYPE.
     */
    public final Notification buildProgressNotification(String progressText, int progress,
                                                        int taskId) {
        // On Android 8 and later, the notification is only shown if this channel id matches the
        // channel created in createNotificationManager.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "downloadService");
        //点击通知取消按钮调用
        PendingIntent cancelIntent = buildCancelIntent(this, progress, taskId);
        //点击通知调用
        PendingIntent clickIntent = buildClickIntent(this, progress, taskId);
        // Vibration, sound and lights are turned off and the notification alerts only once, so the
        // frequent progress updates replace it quietly.
        builder.setVibrate(null).setVibrate(new long[]{0}).setSound(null).setLights(0, 0, 0)
                .setOnlyAlertOnce(true).setSmallIcon(R.drawable.ic_launcher).setContentIntent(clickIntent)
                .setDeleteIntent(cancelIntent).setContentTitle(progressText);
        int maxProgress = 100;
        // For example, a progress of 37 draws the bar at 37 of 100 and shows "37%".
        if (progress >= 0) {
            builder.setProgress(maxProgress, progress, false);
            builder.setContentText(progress + "%");
        }
        return builder.build();
    }

    public static NotificationManager createNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // This runs on every notify call. The platform keeps an existing channel's importance and
        // light settings when the same id is created again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("downloadService", "pgy_download",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        return manager;
    }

    /**
     * The current progress is sent as PROCESS so the receiver can tell a finished download.
     * The task id as request code keeps each notification's intents apart.
     */
    public PendingIntent buildCancelIntent(Context context, int progress, int taskId) {
        Intent cancel = new Intent(context, DownloadManagerReceiver.class);
        cancel.setAction("notification_cancelled");
        cancel.putExtra("DOWNLOAD_TYPE", taskId);
        // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent that has the same
        // request code, so PROCESS always holds the last progress posted. The two intents differ
        // in their action, so they stay apart even though they share a request code.
        cancel.putExtra("PROCESS", progress);
        return PendingIntent.getBroadcast(context, taskId, cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public PendingIntent buildClickIntent(Context context, int progress, int taskId) {
        Intent click = new Intent(context, DownloadManagerReceiver.class);
        click.setAction("notification_clicked");
        click.putExtra("DOWNLOAD_TYPE", taskId);
        click.putExtra("PROCESS", progress);
        // When this broadcast is sent, the receiver acts on it only if PROCESS is 100.
        return PendingIntent.getBroadcast(context, taskId, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void installCompletedApk(Context context) {
        installApk(context, completedTaskId);
    }

    public static void installApk(Context context, int taskId) {
        // When no path is stored, the result is null or "", and the method does nothing.
        String filePath = getFilePath(taskId);
        if (!TextUtils.isEmpty(filePath) && context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File apkFile = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = context.getApplicationInfo().packageName;
                Uri contentUri = FileProvider.getUriForFile(context, packageName + ".fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            NotificationManager manager = createNotificationManager(context);
            manager.cancel(taskId);
            // Once the installer is launched, the notification and the stored path are dropped, so
            // a later install with the same id finds no path and does nothing.
            removeFilePath(taskId);
        }
    }

    /**
     * Returns "" when the map was never created and null for an id that isn't in it; callers treat
     * both as absent.
     */
    public static String getFilePath(int taskId) {
        if (downloadedFilePaths != null) {
            return downloadedFilePaths.get(taskId);
        }
        return "";
    }

    public static void putFilePath(int taskId, String filePath) {
        if (downloadedFilePaths == null) {
            downloadedFilePaths = new SparseArray<>();
        }
        downloadedFilePaths.put(taskId, filePath);
    }

    public static void removeFilePath(int taskId) {
        if (downloadedFilePaths != null) {
            downloadedFilePaths.remove(taskId);
        }
    }

    /**
     * The same instance is returned to every bind. Its downloading and activity fields are shared
     * by all tasks it started, so they reflect the latest change.
     */
    public class DownloadBinder extends Binder {

        /**
         * One flag covers every task: a start, error, verification or cancel on any task changes
         * it.
         */
        public boolean downloading;

        /**
         * Each download's callback checks the apkMd5 parameter it captured, not this field.
         */
        public String apkMd5;

        public Activity activity;

        /**
         * Maps a task id to the Disposable of its running download. It is created after the first
         * execute call, so the callbacks check it for null.
         */
        public SparseArray<Disposable> disposables;

        public void startDownload(String url, String apkMd5, String saveFileName, Activity act) {
            activity = act;
            this.apkMd5 = apkMd5;
            int taskId = setNotificationId(nextTaskId());
            Uri uri = Uri.parse(url);
            // A URL whose path ends in /files/game.apk gives game.apk; the query string is not
            // part of the segment.
            fileName = uri.getLastPathSegment();
            // This copy is captured by the callbacks, so a later startDownload that overwrites
            // fileName does not rename this task's notification.
            String taskFileName = fileName;
            // The path is built from the same saveDir and name passed as savePath and saveName
            // below. It is stored before the request starts.
            String externalFilePath = saveDir + File.separator + fileName;
            putFilePath(getNotificationId(), externalFilePath);
            downloading = false;
            // Both the read and connect timeouts are 30 seconds, written in milliseconds.
            Disposable disposable = EasyHttp.downLoad(url).savePath(saveDir).saveName(fileName)
                    .readTimeOut(30 * 1000)
                    .connectTimeout(30 * 1000)
                    .execute(new DownloadProgressCallBack<String>() {
                        @Override
                        public void update(long bytesRead, long contentLength, boolean done) {
                            // Multiplying before dividing keeps integer precision, e.g. 2,500,000
                            // of 10,000,000 bytes gives 25. Notifying with the same taskId
                            // replaces the previous progress notification.
                            int progress = (int) (bytesRead * 100 / contentLength);
                            NotificationManager manager = createNotificationManager(act);
                            manager.notify(taskId, buildProgressNotification(taskFileName,
                                    progress, taskId));
                        }

                        @Override
                        public void onComplete(String path) {
                            // Install only when the downloaded file matches the expected MD5; otherwise delete it
                            Observable.just(apkMd5).map(s -> {
                                File apkFile = new File(path);
                                String md5 = FileUtils.getFileMd5(apkFile);
                                boolean equals = false;
                                // An empty expected hash or an empty computed hash counts as a
                                // mismatch, and the file is deleted. The comparison ignores letter
                                // case.
                                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(md5)) {
                                    equals = s.toLowerCase().equals(md5.toLowerCase());
                                }

                                if (!equals) {
                                    apkFile.delete();
                                }
                                return equals;
                            }).compose(RxUtils.applySchedulers()).subscribe(verified -> onVerified(act, verified), throwable -> onVerifyError(act, throwable));
                        }

                        @Override
                        public void onStart() {
                            // The first notification shows 0 percent, so the bar appears before
                            // any bytes arrive.
                            downloading = true;
                            NotificationManager manager = createNotificationManager(act);
                            manager.notify(taskId, buildProgressNotification(taskFileName + "正在下载",
                                    0, taskId));
                        }

                        @Override
                        public void onError(ApiException e) {
                            downloading = false;
                            NotificationManager manager = createNotificationManager(act);
                            manager.cancel(taskId);
                            ToastUtils.showToast(act, R.string.down_failure);
                            // On failure the notification and the task's disposable are removed,
                            // and a failure toast is shown.
                            if (DownloadBinder.this.disposables != null) {
                                DownloadBinder.this.disposables.remove(taskId);
                            }
                            LogUtils.printLog("downloadError>>>>" + e.getMessage());
                        }

                        // Receives the MD5 result. A match installs the file at this task id's
                        // path; a mismatch drops the notification and the stored path.
                        private void onVerified(Activity act, Boolean verified) throws Exception {
                            downloading = false;
                            if (verified) {
                                // completedTaskId is set before the binder's installApk runs. If
                                // that call has to open the install-permission screen first,
                                // installCompletedApk can later install this task. The stored path
                                // is only cleared when the installer actually launches.
                                completedTaskId = taskId;
                                installApk(act, taskId);
                                if (disposables != null) {
                                    disposables.remove(taskId);
                                }
                            } else {
                                ToastUtils.showToast(act, R.string.download_update_apk_with_wrong_md5_desc);
                                NotificationManager manager = createNotificationManager(act);
                                manager.cancel(taskId);
                                removeFilePath(taskId);
                            }
                        }

                        // Any exception thrown while hashing or deleting ends here. The task's
                        // notification, disposable and path are all cleared.
                        private void onVerifyError(Activity act, Throwable throwable) throws Exception {
                            downloading = false;
                            if (disposables != null) {
                                disposables.remove(taskId);
                            }
                            NotificationManager manager = createNotificationManager(act);
                            manager.cancel(taskId);
                            removeFilePath(taskId);
                        }
                    });
            if (disposables == null) {
                disposables = new SparseArray<>();
            }
            // The key is the id set at the start of this call, which is also the taskId the
            // callbacks captured.
            disposables.put(getNotificationId(), disposable);
        }

        public boolean isDownloading() {
            return downloading;
        }

        public void cancelDownload(int taskId) {
            downloading = false;
            // Disposing stops any further callbacks for that task. A task that has already
            // finished or been disposed only loses its notification.
            if (disposables != null && disposables.get(taskId) != null && !disposables.get(taskId).isDisposed()) {
                disposables.get(taskId).dispose();
                disposables.remove(taskId);
            }
            // If no activity has been stored yet, the notification stays in place.
            if (activity != null) {
                NotificationManager manager = createNotificationManager(activity);
                manager.cancel(taskId);
            }
        }

        public void installApk(Activity activity, int taskId) {
            if (activity == null) {
                return;
            }
            // 8.0 起须先允许“安装未知应用”：打开设置页，返回（1001）后由 BaseActivity 安装 completedTaskId
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + activity.getPackageName())), 1001);
                return;
            }
            // Below Android 8, or once permission is granted, this installs straight away through
            // the static method.
            DownloadService.installApk(activity, taskId);
        }
    }
}
