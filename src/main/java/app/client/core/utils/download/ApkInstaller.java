/*
 * Downloads an update package by binding to DownloadService and handing it the download job.
 */
package app.client.core.utils.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivatia.pgygame.utils.downtask.DownloadService;

/**
 * 下载更新包：绑定 DownloadService 下载，MD5 校验通过后由它调起安装
 */
public final class ApkInstaller {

    private ApkInstaller() {
    }

    /**
     * Binds through the application context so the binding does not depend on the activity's
     * lifecycle. Work starts only in onServiceConnected, which arrives asynchronously after the
     * service is created. The activity is still passed on to the binder.
     */
    public static void download(String url, String md5, Activity activity) {
        Context context = activity.getApplicationContext();
        context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds only for a service in this process whose binder is a
                // DownloadBinder.
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                // 已在下载时不重复下载
                if (!binder.isDownloading()) {
                    // md5 is passed through for the service to check the file.
                    binder.startDownload(url, md5, "", activity);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
