// Stand-in for the ads SDK's manager. No ads SDK here: every splash ad request reports that no ad
// filled, so the screen goes on as without an ad.
package app.lib.ad.manager;

import android.app.Activity;
import android.view.ViewGroup;

import app.lib.ad.callback.AdCallback;

public final class AdManager {
    private AdManager() {
    }

    public static void showSplashAd(Activity activity, String slotId, ViewGroup container, AdCallback callback) {
        callback.onAdFailed(-1, "no ad");
    }

    public static void destroy() {
    }
}
