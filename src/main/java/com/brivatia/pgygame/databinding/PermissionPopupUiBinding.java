/*
 * Wraps one FrameLayout as a ViewBinding: callers assign the public rootView field, and getRoot
 * returns that same view.
 */
package com.brivatia.pgygame.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PermissionPopupUiBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
