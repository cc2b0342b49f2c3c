// Stand-in for the app's banner helper over the ads SDK (not served): the banner slot stays empty.
package ads;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAdHelper {
    public static void loadBanner(ViewGroup container, Activity activity) {
    }
}
