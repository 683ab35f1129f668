/*
 * Vertical linear layout manager that reports it can never scroll horizontally, so RecyclerView
 * ignores sideways drags and flings.
 */
package com.brivatia.pgygame.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class BanSlidingLinerLayoutManager extends LinearLayoutManager {

    public BanSlidingLinerLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        //禁止左右滑动
        return false;
    }
}
