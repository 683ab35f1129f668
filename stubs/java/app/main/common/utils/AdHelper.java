// Stand-in for the ad helper over the ads SDK. No ads SDK here: no ad fills, and the user is
// told so.
package app.main.common.utils;

import android.app.Activity;
import android.widget.Toast;

public final class AdHelper {
    private AdHelper() {
    }

    public static void showAd(Activity activity) {
        Toast.makeText(activity, "暂无广告", Toast.LENGTH_SHORT).show();
    }
}
