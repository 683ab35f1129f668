// Stand-in for the reward-ad helper over the ads SDK. No ads SDK here: no ad fills, and the user
// is told so.
package app.base.common.utils;

import android.app.Activity;
import android.widget.Toast;

public final class RewardAdHelper {
    private RewardAdHelper() {
    }

    public static void showRewardAd(Activity activity) {
        if (activity != null) {
            Toast.makeText(activity, "暂无广告", Toast.LENGTH_SHORT).show();
        }
    }
}
