/*
 * A row container whose first child fills the width and whose other children are laid out in a
 * line past its right edge. They are revealed by scrolling the container's content left. onLayout
 * records how far the children extend beyond the width as menuWidth, and the touch handlers keep
 * the horizontal scroll between 0 and that value. onInterceptTouchEvent claims horizontal drags
 * from the children. onTouchEvent then follows the finger and snaps open or closed on release.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 列表项的侧滑菜单：第一个子 View 为内容（占满宽度），其后的子 View 为菜单，排在内容右侧；
 * 左滑露出菜单，松手时滑过一半则展开，否则收起
 */
public class RecyclerSwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private int menuWidth;
    private float downX, downY, lastX;

    public RecyclerSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child 0 is forced to the full width. Menu children are measured from their own
            // layout width and forced to the content's height, which is why the content must come
            // first: its height is known before the loop reaches the menus.
            int childWidth = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidth, i == 0 ? getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height)
                    : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            if (i == 0) height = child.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Example: a 1080 pixel row with two 200 pixel menu items lays out to 1480, so menuWidth
        // is 400.
        menuWidth = left - getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            // A drag is taken only once it passes the touch slop and is more horizontal than
            // vertical, so vertical list scrolling still works. The parent is then asked not to
            // intercept, so it cannot take the gesture back.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX. With menuWidth 400, a drag that would
                // reach 450 stops at 400, and one going below 0 stops at 0.
                scrollTo((int) Math.max(0, Math.min(menuWidth, getScrollX() + lastX - ev.getX())), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens only past half: with menuWidth 400, a release at scrollX 201 opens fully
                // and one at 200 closes.
                scrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture, through UP or CANCEL, arriving here
        // after the intercept.
        return true;
    }

    /** 收起菜单 */
    public void closeMenu() {
        scrollTo(0, 0);
    }
}
