// Stand-in for Google Mobile Ads' LoadAdError: the error every load reports here (no ads).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
