// Stand-in for Google Play Billing's BillingFlowParams (not served here): the product to buy, which
// the stand-in's purchase flow does not need (it always ends cancelled).
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Ignores its argument in this stub, unlike Play Billing, which records the product to
         * buy.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
