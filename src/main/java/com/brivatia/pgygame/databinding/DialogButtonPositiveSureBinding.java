/*
 * Implements ViewBinding by returning the public RelativeLayout rootView from getRoot; callers
 * must assign rootView before calling it.
 */
package com.brivatia.pgygame.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogButtonPositiveSureBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

}
