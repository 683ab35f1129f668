/*
 * Implements ViewBinding by returning the public ScrollView rootView from getRoot; callers must
 * assign rootView before calling it.
 */
package com.brivatia.pgygame.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityAccelerateRoomBinding implements ViewBinding {
    @NonNull
    public ScrollView rootView;

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

}
