/*
 * Loads images into an ImageView through Glide in three looks: unchanged, circle-cropped, or with
 * rounded corners. Several public methods are aliases that forward to load, loadImage or
 * loadRectImage, so changing one of those three changes every alias that calls it.
 */
package com.brivatia.pgygame.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;

/**
 * Glide 加载图片：头像为圆形，图标与卡片为圆角，横幅等按原图
 */
public final class ImageLoader {
    /**
     * Radius handed to RoundedCorners, which Glide applies in pixels of the decoded bitmap rather
     * than dp, so the visible rounding depends on the image's pixel size.
     */
    private static final int CORNER_RADIUS = 12;

    private ImageLoader() {
    }

    /** 原图 */
    public static void load(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the request to that context's lifecycle, so a pending load is
        // dropped when the owning activity goes away.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadNormalImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView);
    }

    /** 圆形（头像） */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public static void showImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public static void loadFile(Context context, File file, ImageView imageView) {
        // Same circle crop as loadImage, but the source is a local File rather than a URL string.
        Glide.with(context).load(file).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /** 圆角 */
    public static void loadRectImage(Context context, String url, ImageView imageView) {
        // Setting an explicit transformation stops Glide from adding its own scale-type crop for
        // the ImageView, so only the rounding is applied to the bitmap.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(CORNER_RADIUS))).into(imageView);
    }

    public static void loadIcon(Context context, String url, ImageView imageView) {
        loadRectImage(context, url, imageView);
    }
}
