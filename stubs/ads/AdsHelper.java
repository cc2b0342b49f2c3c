// Stand-in for the app's ad helper over the ads SDK (not served). Every name the callers use is
// kept; no ad is ever ready or shown.
package ads;

import android.app.Activity;
import android.content.Context;

public class AdsHelper {

    /** When an ad was last put on screen (set by the app-open ad). */
    public static long lastAdShownTime;

    public static void setPremium(boolean premium) {
    }

    public static void setAdsRemoved(boolean removed) {
    }

    public static void setAdsDisabled(boolean disabled) {
    }

    public static String getAdUnitId(Context context, String placement) {
        return "none/" + placement;
    }

    public static boolean isAdLoaded(Context context) {
        return false;
    }

    public static boolean isAdReady(Context context) {
        return false;
    }

    public static boolean isInterstitialReady(Context context) {
        return false;
    }

    public static boolean canShowInterstitial(Context context) {
        return false;
    }

    public static boolean canShowAds(Context context) {
        return false;
    }

    public static boolean canShowAd(Context context) {
        return false;
    }

    public static boolean canShow(Context context) {
        return false;
    }

    public static boolean shouldShowAd(Context context) {
        return false;
    }

    public static void showInterstitial(Activity activity) {
    }

    public static void showInterstitialAd(Activity activity) {
    }

    public static void showAd(Activity activity) {
    }
}
