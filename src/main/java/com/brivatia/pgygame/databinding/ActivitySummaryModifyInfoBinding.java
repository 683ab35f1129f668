/*
 * Implements ViewBinding by returning the public LinearLayout rootView from getRoot; callers must
 * assign rootView before calling it.
 */
package com.brivatia.pgygame.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivitySummaryModifyInfoBinding implements ViewBinding {
    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
