/*
 * Decides whether the launch screen should stop. It returns true after finishing a duplicate
 * launcher start, or while the policy dialog waits for an answer. Otherwise it returns false and
 * the launch continues.
 */
package app.client.core.util;

import android.app.Activity;
import android.content.Intent;

import com.brivatia.pgygame.dialog.PolicyDialog;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.utils.ExitUtils;

/**
 * 启动页的拦截：返回 true 时启动页不再继续
 */
public final class LaunchUtils {
    private LaunchUtils() {
    }

    public static boolean interceptLaunch(Activity activity) {
        Intent intent = activity.getIntent();
        // 应用已在运行时从桌面再次启动：只关闭这个启动页
        if (!activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            // A MAIN and LAUNCHER intent on an activity that is not the task root means the app's
            // task already runs beneath it. Finishing it returns the user to that task.
            activity.finish();
            return true;
        }
        // 首次启动须先同意用户协议与隐私政策：同意后重新进入启动页，不同意则退出
        if (!PreferenceUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, activity)) {
            PolicyDialog dialog = new PolicyDialog(activity);
            dialog.setOnConfirmListener((d, which) -> {
                // The flag is written before recreate, so the recreated screen skips the dialog
                // and continues.
                PreferenceUtils.putBoolean("REQUEST_POLICY_PERMISSION", true, activity);
                d.dismiss();
                activity.recreate();
            });
            // Rejecting the policy exits the whole app.
            dialog.setOnRejectListener((d, which) -> ExitUtils.exitApp(activity));
            dialog.show();
            // Returns true right after show, because the answer arrives later through the
            // listeners.
            return true;
        }
        return false;
    }
}
