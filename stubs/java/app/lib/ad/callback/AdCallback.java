// Stand-in for the ads SDK's splash-ad callback (no ads SDK here; see AdManager).
package app.lib.ad.callback;

public abstract class AdCallback {
    public void onAdLoaded() {
    }

    public void onAdPresented() {
    }

    public void onAdFailed(int errorCode, String msg) {
    }

    public void onAdDismissed() {
    }
}
