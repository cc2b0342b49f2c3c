// Stand-in for the ad kit's interstitial manager (the ads SDK is not served). No ad is ever
// loaded, so no ad is ready, shown or closed.
package com.adkit.ads;

import android.app.Activity;
import android.app.Application;

public class InterstitialAdManager {

    public interface AdListener {
        void onAdClosed();
    }

    /** Wait before an interstitial may first show; kept, never used since none loads. */
    public static long adDelayMillis;

    public static void init(AdListener listener, Application application) {
    }

    public static boolean isAdLoaded(Application application) {
        return false;
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static boolean isBackAdReady(Application application) {
        return false;
    }

    public static void showBackAd(Activity activity) {
    }
}
