/*
 * Wraps one LinearLayout as a ViewBinding: callers assign the public rootView field, and getRoot
 * returns that same view.
 */
package com.brivatia.pgygame.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemSkinBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
