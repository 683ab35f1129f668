/*
 * Gives every RecyclerView item fixed left, right and bottom offsets and no top offset.
 */
package com.brivatia.pgygame.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LineItemDecoration extends RecyclerView.ItemDecoration {

    public int leftSpacing;
    public int rightSpacing;
    public int bottomSpacing;
    public int defaultSpacing;

    public LineItemDecoration(int leftSpace, int rightSpace, int bottomSpace) {
        this.leftSpacing = leftSpace;
        this.rightSpacing = rightSpace;
        this.bottomSpacing = bottomSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A spacing of 0 falls back to defaultSpacing, which stays 0 unless a caller sets the
        // public field, so by default 0 still means no offset; top keeps the 0 set by the
        // superclass.
        outRect.left = leftSpacing == 0 ? defaultSpacing : leftSpacing;
        outRect.right = rightSpacing == 0 ? defaultSpacing : rightSpacing;
        outRect.bottom = bottomSpacing == 0 ? defaultSpacing : bottomSpacing;
    }
}
