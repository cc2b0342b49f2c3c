// Stand-in for Google Play Billing's PurchasesResponseListener (not served here): receives owned purchase query results.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
