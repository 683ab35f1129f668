/*
 * Rounds all four corners of an image view. draw renders the whole view into an offscreen ARGB
 * bitmap, erases the area outside a quarter ellipse at each corner, and then copies the bitmap
 * onto the real canvas. Both constructors call initAttributes, which sets the radii and both
 * paints before the first draw.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brivatia.pgygame.R;

public class RoundAngleImageView extends AppCompatImageView {
    /**
     * Draws each corner shape in DST_OUT mode, so only its alpha matters: opaque white clears
     * every covered pixel, and anti-aliasing softens the arc edge.
     */
    public Paint cornerPaint;
    public Paint bitmapPaint;
    public int radiusX = 8;
    public int radiusY = 8;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public final void drawBottomLeftCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(0, getHeight() - radiusY);
        p.lineTo(0, getHeight());
        p.lineTo(radiusX, getHeight());
        // The arc starts at 90 degrees, the oval's bottom point (radiusX, height), which is where
        // the last line ended. It sweeps to the left point, so the filled shape is the corner
        // square minus a quarter ellipse.
        p.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2, getHeight()), 90, 90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }
    public final void drawTopLeftCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(0, radiusY);
        p.lineTo(0, 0);
        p.lineTo(radiusX, 0);
        p.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }
    public final void drawBottomRightCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(getWidth() - radiusX, getHeight());
        p.lineTo(getWidth(), getHeight());
        p.lineTo(getWidth(), getHeight() - radiusY);
        p.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }

    // Draws into an offscreen bitmap, then cuts the corners out with a DST_OUT paint.
    @Override
    public void draw(Canvas canvas) {
        // A view without area has nothing to draw, and no bitmap can be made for it.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        // Rendering into the bitmap first means the DST_OUT passes below erase only this view's
        // pixels, and the cleared corners then stay transparent when the bitmap is copied.
        super.draw(canvas1);
        drawTopLeftCorner(canvas1);
        drawBottomLeftCorner(canvas1);
        drawTopRightCorner(canvas1);
        drawBottomRightCorner(canvas1);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }
    public final void drawTopRightCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(getWidth(), radiusY);
        p.lineTo(getWidth(), 0);
        p.lineTo(getWidth() - radiusX, 0);
        p.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2), -90, 90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // With attributes present, roundWidth and roundHeight are read in pixels. When either
            // is absent, the fallback is the raw 8, used as pixels without density scaling.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            radiusX = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, radiusX);
            radiusY = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, radiusY);
            array.recycle();
        } else {
            // Without attributes, the defaults are treated as dp; density 2.75 gives (int) 22.0 =
            // 22 pixels.
            float density = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * density);
            radiusY = (int) (radiusY * density);
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }
}
