/*
 * Wraps one RelativeLayout as a ViewBinding: callers assign the public rootView field, and getRoot
 * returns that same view.
 */
package com.brivatia.pgygame.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemviewImageDirBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
