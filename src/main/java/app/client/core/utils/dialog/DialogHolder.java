/*
 * Pairs a dialog with its queue priority for DialogManager.
 */
package app.client.core.utils.dialog;

import android.app.Dialog;

/**
 * DialogManager 排队显示的对话框
 */
public class DialogHolder {
    /**
     * Package-private so DialogManager can show the dialog and read its priority directly.
     */
    final Dialog dialog;
    /**
     * Larger values are shown sooner; equal values keep the order they were added in.
     */
    final int priority;

    DialogHolder(Dialog dialog, int priority) {
        this.dialog = dialog;
        this.priority = priority;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
