/*
 * Holds the fixed names of the camera photo and the cropped photo used for an avatar image, and
 * passes directory lookup, File-to-Uri conversion and cropping straight to ImageUtils. Callers of
 * the avatar flow get one entry point, and every argument is forwarded unchanged.
 */
package com.brivatia.pgygame.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.modules.common.utils.ImageUtils;

/**
 * 上传头像的图片文件：拍照与裁剪结果的文件名，目录、地址与裁剪同 ImageUtils
 */
public final class ImageFileUtils {
    public static final String CAMERA_FILE_NAME = "camera_avatar_photo.jpg";
    public static final String CROP_FILE_NAME = "crop_avatar_photo.jpg";

    private ImageFileUtils() {
    }

    public static File getImageDir() {
        return ImageUtils.getTempDir();
    }

    public static Uri getUri(File file, Context context) {
        return ImageUtils.getUri(file, context);
    }

    public static void startCrop(Activity activity, Uri src, Uri out, int requestCode) {
        ImageUtils.cropImage(activity, src, out, requestCode);
    }
}
