/*
 * Adds a right gap of spacing pixels to grid items, but none to the last of each three or to
 * full-width items; once a full-width item is seen, the column test shifts by one position.
 */
package com.brivatia.pgygame.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recyclerView分割线，包括顶部，横向竖向，边缘处理
 */
public class AccelerateGameGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Set by the first full-span item and never cleared, so it changes the column test for every
     * later item.
     */
    public boolean fullSpanRow;
    public int spacing;

    public AccelerateGameGridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);

        if (manager == null) {
            return;
        }
        int spanCount = manager.getSpanCount();
        //spanSize == spanCount 是头部
        if (params.getSpanSize() == spanCount) {
            fullSpanRow = true;
            outRect.top = outRect.bottom = outRect.left = outRect.right = 0;
        } else {
            //出现过头部时，位置计算需要偏移一个
            if (fullSpanRow) {
                // With a header at 0 and spanCount 3, position 3 sits in group 1, giving 3 - 3 =
                // 0, so it gets no gap.
                if ((manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) * spanCount - position) % 3 == 0) {
                    outRect.right = 0;
                    return;
                }
            } else if ((manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) * spanCount - 1 - position) % 3 == 0) {
                // With no header and spanCount 3, position 2 gives 0 - 1 - 2 = -3, a multiple of
                // 3, so it gets no gap.
                outRect.right = 0;
                return;
            }
            outRect.right = spacing;
        }
    }
}
