/*
 * Draws a filled pill-shaped skip button: the countdown sits in the left circle and the label to
 * its right. onSizeChanged derives the radius and both paths from the size, so drawing relies on
 * it having run first. setJumpTextNumber swaps the countdown and redraws.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.brivatia.pgygame.util.GradeUtils;

import com.brivatia.pgygame.R;

public class JumpTextView extends View {
    public Paint circlePaint;
    public Paint textPaint;
    public String skipLabel = "跳过";
    public String countdownText = "3";
    public float radius;
    public final void initPaints(Context context) {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(getResources().getColor(R.color.splash_jump_bg_color));
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(GradeUtils.spToPx(context, 14.0F));
        textPaint.setColor(Color.WHITE);
    }
    public Path leftPath;
    public Path rightPath;

    public JumpTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(radius, radius, radius, circlePaint);
        canvas.drawPath(leftPath, circlePaint);
        canvas.drawPath(rightPath, circlePaint);

        Rect bounds = new Rect();
        textPaint.getTextBounds(countdownText, 0, countdownText.length(), bounds);
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // Centres the text from its measured bounds, then shifts it 3 px. With radius 30 and text
        // 16 wide and 20 tall, x is 30 - 8 - 3 = 19 and the baseline is 30 + 10 - 3 = 37.
        canvas.drawText(countdownText, radius - width/2f - 3, radius + height/2f -3 , textPaint);

        Rect skipBounds = new Rect();
        textPaint.getTextBounds(skipLabel, 0, skipLabel.length(), skipBounds);
        int skipHeight = skipBounds.bottom - skipBounds.top;
        // The label starts 12 px past the circle's right edge, which lies at 2 × radius.
        canvas.drawText(skipLabel, radius * 2 + 4 + 8, radius + skipHeight/2f - 3, textPaint);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the height, so both end caps span the full height.
        radius = h / 2f;
        leftPath = new Path();
        // Right half of the left circle, nudged 4 px right and 2 px taller, closed through a
        // rectangle that reaches the centre of the right cap.
        leftPath.addArc(0 + 4, -2 , 2 * radius + 4, h + 2, 270, 180);
        leftPath.lineTo(w - radius, h);
        leftPath.lineTo(w - radius, 0);
        leftPath.close();

        rightPath = new Path();
        rightPath.addArc(w - 2 * radius, 0, w, h, 270, 180);
    }

    public void setJumpTextNumber(String number) {
        this.countdownText = number;
        invalidate();
    }
}
