// Stand-in for EasyRefreshLayout: pulling its content down from the top and letting go calls
// onRefreshing(); scrolling a RecyclerView content to its end calls onLoadMore(). Each stays busy
// until the caller ends it (refreshComplete; loadMoreComplete or closeLoadView).
package com.ajguan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EasyRefreshLayout extends FrameLayout {
    private EasyEvent easyEvent;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private float downY;
    private final int touchSlop;
    private final float refreshDistance;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 48 * context.getResources().getDisplayMetrics().density;
    }

    public void addEasyEvent(EasyEvent event) {
        this.easyEvent = event;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && !loading && !refreshing && easyEvent != null) {
                        loading = true;
                        easyEvent.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading
                && ev.getY() - downY > touchSlop && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pulled = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !refreshing && !loading && ev.getY() - downY > touchSlop && getChildCount() > 0) {
                    dragging = true;
                }
                if (dragging && getChildCount() > 0) {
                    // Pulling only shifts the content down by half the finger's travel, and no
                    // refresh header is drawn; the library shows its own header view while the
                    // content is pulled and while it refreshes.
                    getChildAt(0).setTranslationY(pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getChildAt(0).setTranslationY(0);
                    if (pulled >= refreshDistance && ev.getActionMasked() == MotionEvent.ACTION_UP && easyEvent != null) {
                        refreshing = true;
                        easyEvent.onRefreshing();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    /** Load-more failed: stays busy until closeLoadView. */
    public void loadMoreFail() {
        loading = true;
    }

    /** No more pages: stays busy until closeLoadView. */
    public void loadNothing() {
        loading = true;
    }

    public void closeLoadView() {
        loading = false;
    }

    public interface EasyEvent {
        void onLoadMore();

        void onRefreshing();
    }
}
