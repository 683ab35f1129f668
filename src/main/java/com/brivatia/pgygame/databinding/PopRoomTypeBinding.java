/*
 * Wraps a LinearLayout as the root of a ViewBinding; getRoot simply returns the public rootView
 * field.
 */
package com.brivatia.pgygame.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PopRoomTypeBinding implements ViewBinding {
    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

}
