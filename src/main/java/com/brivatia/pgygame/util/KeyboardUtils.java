/*
 * Hides the soft keyboard for a view or for an activity; the activity form picks the focused view,
 * falls back to the decor view, and hands it to the view form.
 */
package com.brivatia.pgygame.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Only the window token matters to the input method manager, so any view attached to
            // the same window works.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideSoftInput(focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }
}
