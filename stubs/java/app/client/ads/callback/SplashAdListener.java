// Stand-in for the ads SDK's splash-ad listener (no ads SDK here; see SplashAdLoader).
package app.client.ads.callback;

public abstract class SplashAdListener {
    public void onLoadSuccess() {
    }

    public void onLoadFail(int errCode, String errMsg) {
    }

    public void onAdShow() {
    }

    public void onAdClick() {
    }

    public void onAdClose() {
    }
}
