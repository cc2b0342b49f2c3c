// Stand-in for Google Mobile Ads' AdError (the ads SDK is not served): the error's message.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
