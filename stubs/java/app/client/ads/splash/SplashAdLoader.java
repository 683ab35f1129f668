// Stand-in for the ads SDK's splash-ad loader. No ads SDK here: every load reports that no ad
// filled, so the splash goes on as without an ad.
package app.client.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import app.client.ads.callback.SplashAdListener;

public final class SplashAdLoader {
    private SplashAdLoader() {
    }

    public static void load(Activity activity, String adId, ViewGroup container, SplashAdListener listener) {
        listener.onLoadFail(-1, "no ad");
    }

    public static void release() {
    }
}
