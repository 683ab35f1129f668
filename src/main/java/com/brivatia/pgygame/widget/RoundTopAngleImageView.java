/*
 * Rounds only the top two corners of an image view, using the same technique as
 * RoundAngleImageView: draw renders the view into an offscreen bitmap, clears the top corners with
 * DST_OUT paths, and copies the result to the real canvas. The bottom corners stay square.
 * initAttributes runs from both constructors and reads roundWidth and roundHeight from the
 * RoundAngleImageView styleable, so the two views share one set of XML attributes.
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

public class RoundTopAngleImageView extends AppCompatImageView {
    
    /**
     * The default radius here is 16 rather than 8. It is used as raw pixels when attributes are
     * given, and scaled by density as dp when they are not.
     */
    public int radiusX = 16;
    public int radiusY = 16;
    public Paint bitmapPaint;
    public Paint cornerPaint;

    public RoundTopAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundTopAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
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
    
    public final void drawTopRightCorner(Canvas canvas) {
        Path p = new Path();
        p.moveTo(getWidth(), radiusY);
        p.lineTo(getWidth(), 0);
        p.lineTo(getWidth() - radiusX, 0);
        // Sweeps clockwise from the oval's top point (width − radiusX, 0) to its right point
        // (width, radiusY), then closes back to the starting corner edge.
        p.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2), -90, 90);
        p.close();
        canvas.drawPath(p, cornerPaint);
    }
    
    public final void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            radiusX = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, radiusX);
            radiusY = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, radiusY);
            array.recycle();
        } else {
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
    
    @Override
    public void draw(Canvas canvas) {
        // A view without area has nothing to draw, and no bitmap can be made for it.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap);
        // The two corner erasures must come after this call, because drawn earlier they would have
        // nothing to clear.
        super.draw(canvas1);
        drawTopLeftCorner(canvas1);
        drawTopRightCorner(canvas1);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }
}
