/*
 * Two static helpers for screens: one ends the app through the application class, and the other
 * hides the soft keyboard when a touch lands outside the focused text field.
 */
package com.brivatia.pgygame.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brivatia.pgygame.application.PgyApplication;
import com.brivatia.pgygame.util.KeyboardUtils;

public final class ExitUtils {
    private ExitUtils() {
    }

    /** 关闭所有页面，退出应用 */
    public static void exitApp(Activity activity) {
        PgyApplication.exitApp();
    }

    /** 点在获得焦点的输入框之外时收起软键盘 */
    public static void hideSoftInput(MotionEvent event, View focused) {
        // A null or non-EditText focus returns at once, because instanceof is false for null.
        if (!(focused instanceof EditText)) {
            return;
        }
        Rect rect = new Rect();
        focused.getGlobalVisibleRect(rect);
        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            KeyboardUtils.hideSoftInput(focused);
            focused.clearFocus();
        }
    }
}
