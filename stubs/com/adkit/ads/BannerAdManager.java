// Stand-in for the ad kit's banner loader (the ads SDK is not served). The banner slot stays empty.
package com.adkit.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAdManager {

    public static void loadBanner(FrameLayout container, Activity activity) {
    }

    public static void loadBanner(Activity activity, FrameLayout container, int position) {
    }
}
