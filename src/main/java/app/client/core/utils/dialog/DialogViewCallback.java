/*
 * Hooks that DialogBuilder calls while building, showing and dismissing a queued dialog.
 */
package app.client.core.utils.dialog;

import android.view.View;

/**
 * 对话框视图回调：视图创建后依次调用 onViewCreated、onBindView（实现其一即可）
 */
public interface DialogViewCallback {
    /**
     * Runs inside build, before the dialog is queued or shown.
     */
    default void onViewCreated(View view, DialogHolder holder) {
    }

    default void onBindView(View view, DialogHolder holder) {
    }

    void onShow();

    void onDismiss();
}
