/*
 * Draws fading concentric rings centered in the view. Each ring's radius and alpha share one index
 * in radii and alphas. Every onDraw draws all rings, grows each one below maxRadius by one pixel,
 * drops the oldest once five exist, and adds a ring at 250 when the newest reaches spawnDistance.
 * While running is true, onDraw re-invalidates itself so frames keep coming.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.R;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View {
    public Paint wavePaint;
    
    public boolean running = false;
    
    /**
     * This field is static, so all WaveViews share one color, and each constructor overwrites it.
     */
    public static int waveColor;
    public float alphaStep;

    public final List<Float> radii = new ArrayList<>();
    public final List<Integer> alphas = new ArrayList<>();
    public final int maxRadius;
    public final int spawnDistance;
    public final boolean fillWave;

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveView, defStyleAttr, 0);
        waveColor = typedArray.getColor(R.styleable.WaveView_waveColor, getResources().getColor(R.color.bg_match));
        spawnDistance = typedArray.getInteger(R.styleable.WaveView_spawnDistance, 350);
        fillWave = typedArray.getBoolean(R.styleable.WaveView_fillWave, true);
        maxRadius = typedArray.getInteger(R.styleable.WaveView_waveMaxRadius, 500);
        typedArray.recycle();
        initPaint();
    }

    public final void initPaint() {
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        if (fillWave) {
            wavePaint.setStyle(Paint.Style.FILL);
        } else {
            wavePaint.setStyle(Paint.Style.STROKE);
            wavePaint.setStrokeWidth(3);
        }

        // With maxRadius 500, alpha falls by 0.51 per pixel: a ring at radius 300 gets (int)(255 −
        // 153) = 102.
        alphaStep = 255 / (float) maxRadius;
        alphas.add(255);
        radii.add(250f);
    }

    public void stop() {
        running = false;
    }

    public void start() {
        running = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (running) {
            invalidate();
        }
        
        wavePaint.setColor(waveColor);
        
        for (int i = 0; i < radii.size(); i++) {
            Integer alpha = alphas.get(i);
            wavePaint.setAlpha(alpha);
            Float radius = radii.get(i);
            canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, radius, wavePaint);
            if (radius < maxRadius) {
                // Alpha is computed from the radius before the increment. Rings stop growing at
                // maxRadius and stay in the list until they are the oldest.
                alpha = (int) (255 - radius * alphaStep);
                alphas.set(i, alpha);
                radii.set(i, ++radius);
            }
        }

        if (radii.size() >= 5) {
            alphas.remove(0);
            radii.remove(0);
        }

        // Start a new ring once the newest one has grown to the spawn distance
        if (radii.get(radii.size() - 1) == spawnDistance) {
            alphas.add(255);
            radii.add(250f);
        }
    }
}
