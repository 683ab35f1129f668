/*
 * Spaces grid items evenly. In a vertical grid each item gets rowSpacing below it, and above it on
 * the first row. columnSpacing is split between left and right so that every column reserves the
 * same total width. A horizontal grid swaps the axes, and full-span items get the whole spacing on
 * both sides.
 */
package com.brivatia.pgygame.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public int columnSpacing;
    public int rowSpacing;
    public GridItemDecoration(int columnSpacing, int rowSpacing) {
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);

        if (manager == null) {
            return;
        }
        int spanCount = manager.getSpanCount();// 每行（列）的格子数
        if (manager.getOrientation() == GridLayoutManager.VERTICAL) {// 纵向排列
            //第一行需要头部
            if (manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.top = rowSpacing;
            }
            //列间间距、底部加上分隔线
            outRect.bottom = rowSpacing;
            if (params.getSpanSize() == spanCount) {// 头尾
                //头尾
                outRect.right = outRect.left = columnSpacing;
            } else {
                int column = spanCount - params.getSpanIndex();
                // With spanCount 3 and columnSpacing 30, span indexes 0, 1 and 2 get left 30, 20,
                // 10 and right 10, 20, 30. Each item loses 40, and every gap, edges included, is
                // 30.
                outRect.left = (int) (column * 1.0f / spanCount * columnSpacing);
                outRect.right = (int) (columnSpacing * (spanCount + 1) * 1.0f / spanCount - outRect.left);//计算右部间距，可以保证各列总宽度是一致的
            }
        } else {// 横向排列
            if (manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.left = columnSpacing;
            }
            outRect.right = columnSpacing;//列间间距
            if (params.getSpanSize() == spanCount) {//头尾
                outRect.top = outRect.bottom = rowSpacing;
            } else {
                // Same split on the vertical axis: span index 0 gets the full rowSpacing on top.
                int row = spanCount - params.getSpanIndex();
                outRect.top = (int) (row * 1.0f / spanCount * rowSpacing); // 计算顶部间距
                outRect.bottom = (int) (rowSpacing * (spanCount + 1) * 1.0f / spanCount - outRect.top); //计算底部距离，保证各行高度一致
            }
        }
    }
}
