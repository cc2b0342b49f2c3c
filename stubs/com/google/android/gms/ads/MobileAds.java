// Stand-in for Google Mobile Ads' MobileAds: initialising completes at once, with no ad networks.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once on the calling thread, unlike the real SDK, which calls back
        // asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
