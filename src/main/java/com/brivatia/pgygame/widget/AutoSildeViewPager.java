/*
 * ViewPager whose swiping can be switched off. While slideEnabled is false it neither intercepts
 * nor handles touches, so children still receive them and pages change only through code.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 添加自定义禁止左右滑动属性的ViewPage
 */
public class AutoSildeViewPager extends ViewPager {

    public AutoSildeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean slideEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When false, super is skipped, so the pager never sees the gesture.
        return slideEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onTouchEvent(ev);
    }

    /**
     *
     * @param canSlide 是否允许滑动左右滑动
     * true 允许滑动
     * false 禁止滑动
     */
    public void setSlide(boolean canSlide){
        this.slideEnabled = canSlide;
    }
}
