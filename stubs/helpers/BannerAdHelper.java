// Stand-in for the later version's banner helper over the ads SDK (not served): the slot stays empty.
package helpers;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAdHelper {
    public static void loadBanner(ViewGroup container, Activity activity) {
    }
}
