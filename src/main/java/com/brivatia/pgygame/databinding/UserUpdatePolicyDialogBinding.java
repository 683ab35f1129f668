/*
 * Wraps a RelativeLayout as the root of a ViewBinding; getRoot simply returns the public rootView
 * field.
 */
package com.brivatia.pgygame.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class UserUpdatePolicyDialogBinding implements ViewBinding {
    @NonNull
    public RelativeLayout rootView;

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

}
