// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served here): receives purchase results.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
