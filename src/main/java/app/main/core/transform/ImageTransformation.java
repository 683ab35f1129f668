/*
 * Glide transformation that rounds a bitmap's corners, converting the dp radius to pixels with the
 * system display density at transform time. equals, hashCode and updateDiskCacheKey depend only on
 * the ID string and radiusDp. As a result, Glide treats two instances with the same radius as the
 * same transformation for caching.
 */
package app.main.core.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 圆角图片，圆角半径单位为 dp
 */
public class ImageTransformation extends BitmapTransformation {
    private static final String ID = "app.main.core.transform.ImageTransformation";
    private final int radiusDp;

    public ImageTransformation(int radiusDp) {
        this.radiusDp = radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: radiusDp 3 at density 2.75 gives 8.25, which the cast truncates to 8 px rather
        // than rounding.
        int radius = (int) (radiusDp * Resources.getSystem().getDisplayMetrics().density);
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation && ((ImageTransformation) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
        // The radius is written as four big-endian bytes after the ID, so different radii produce
        // different disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusDp).array());
    }
}
