// Stand-in for the later version's interstitial helper over the ads SDK (not served): never ready.
package helpers;

import android.app.Activity;
import android.content.Context;

public class InterstitialAdHelper {
    public static boolean isReady(Context context) {
        return false;
    }

    public static void show(Activity activity) {
    }
}
