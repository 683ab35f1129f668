/*
 * A ViewPager that reports a drag past its ends. The down position is recorded while dispatching,
 * and on lift the listener is called when the finger moved more than criticalValue pixels beyond
 * the last or first page. Every event still reaches ViewPager.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SlideViewPager extends ViewPager {
    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int startX;
    public int criticalValue = 250;

    public OnSlideListener slideListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down position is recorded during dispatch because onTouchEvent misses the down event
        // when a child view consumes it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startX = (int) ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Detects a leftward drag on the last page: a down at 800 and an up at 500 gives 300 >
            // 250. This reads the count, so an adapter must be set.
            if (startX - ev.getX() > criticalValue && getCurrentItem() == getAdapter().getCount() - 1) {
                if (slideListener != null) {
                    slideListener.onLastPageSlide();
                }
            }

            if (ev.getX() - startX > criticalValue && getCurrentItem() == 0) {
                if (slideListener != null) {
                    slideListener.onFirstPageSlide();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setCriticalValue(int criticalValue) {
        this.criticalValue = criticalValue;
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface OnSlideListener {
        void onLastPageSlide();

        void onFirstPageSlide();
    }
}
