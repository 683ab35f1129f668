/*
 * Checks whether external storage is mounted and gives the public Downloads directory path.
 */
package app.modules.common.utils;

import android.content.Context;
import android.os.Environment;

public final class StoragePathUtils {
    private StoragePathUtils() {
    }

    public static boolean hasSdCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 下载目录 */
    public static String getDownloadPath() {
        // Returns the path even when storage is not mounted, so check hasSdCard before writing
        // there.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}
