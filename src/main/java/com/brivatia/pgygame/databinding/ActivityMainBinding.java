/*
 * Implements ViewBinding by returning the public FrameLayout rootView from getRoot; rootView must
 * be assigned before calling it.
 */
package com.brivatia.pgygame.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

}
