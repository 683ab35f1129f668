/*
 * Supports avatar cropping. getTempDir prepares a subfolder of the public Pictures directory, and
 * getUri turns a file into an address another app can open. cropImage launches the system crop
 * activity so it writes its output to a given destination.
 */
package app.modules.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 头像图片：裁剪用的临时目录、文件地址与系统裁剪页
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** 外部存储 Pictures/pgygame（裁剪页须能写入），不存在时创建 */
    public static File getTempDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pgygame");
        // An existing folder is left as it is; mkdirs does nothing in that case.
        dir.mkdirs();
        return dir;
    }

    /** 7.0 起经 FileProvider（<包名>.fileprovider）给出 content 地址 */
    public static Uri getUri(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared with the package name plus
            // .fileprovider, and the file must lie under a path that provider exposes; otherwise
            // getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** 打开系统裁剪页：按 1:1 裁成 300×300 的 JPEG 写入 dst，结果以 requestCode 返回 */
    public static void cropImage(Activity activity, Uri src, Uri dst, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // return-data false asks the crop app to write to EXTRA_OUTPUT instead of returning a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        // 输出地址放进 ClipData，裁剪页才取得写入权限
        intent.setClipData(ClipData.newRawUri("", dst));
        // Read access covers the source image and write access covers the destination.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
