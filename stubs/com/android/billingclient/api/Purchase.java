// Stand-in for Google Play Billing's Purchase (not served here): a purchased subscription of the
// stand-in account; its token names the product.
package com.android.billingclient.api;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private static final String TOKEN_PREFIX = "standin-token:";

    private final String productId;
    private final boolean acknowledged;

    Purchase(String productId, boolean acknowledged) {
        this.productId = productId;
        this.acknowledged = acknowledged;
    }

    static String productOf(String purchaseToken) {
        return purchaseToken.startsWith(TOKEN_PREFIX) ? purchaseToken.substring(TOKEN_PREFIX.length()) : "";
    }

    /**
     * Always PURCHASED in this stub, unlike Play Billing, where a purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return TOKEN_PREFIX + productId;
    }
}
