/*
 * Loading dialog shown while a paid order is being activated. It adapts the caller's
 * OnTimeoutListener to the base dialog's TimeoutListener.
 */
package client.game.core.dialog;

import android.app.Activity;

import com.brivatia.pgygame.dialog.LoadingDialog;

/**
 * 支付成功后等待开通的提示框：到时仍未关闭则通知超时
 */
public class PayWaitingDialog extends LoadingDialog {

    public interface OnTimeoutListener {
        void onTimeout();
    }

    public PayWaitingDialog(Activity activity) {
        super(activity);
    }

    public void setOnTimeoutListener(OnTimeoutListener listener) {
        // Each call replaces the base listener with a new adapter around the given one.
        super.setOnTimeoutListener(new TimeoutListener() {
            @Override
            public void onTimeout() {
                listener.onTimeout();
            }
        });
    }
}
