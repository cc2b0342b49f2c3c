/*
 * Wraps Play Billing for the weekly subscriptions as static helpers that share one preferences
 * file. loadProductPrices stores each product's price under price_ plus its id, and getPrice reads
 * it back. launchPurchaseFlow and restorePurchases both end in a PurchasesUpdatedListener, and
 * handlePurchases acknowledges the purchases it receives. The local purchased flag changes only
 * through setPurchased, while checkSubscription asks Play directly. PurchaseResultTask logs an
 * outcome and shows a toast.
 */
package com.km.inapppurchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.km.recoverphotos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import callback.OnReadyCallback;

/**
 * Purchases of the weekly subscriptions through Play Billing. The purchase flag and the loaded
 * prices are kept in shared preferences.
 */
public class PurchaseHelper {

    private static final String PREFS = "purchase";
    private static final String KEY_PURCHASED = "purchased";
    /**
     * Prefix of the price keys: the price of product p is stored under this prefix plus p.
     */
    private static final String KEY_PRICE = "price_";
    /**
     * Queried together with the A/B products on every price load.
     */
    private static final String DEFAULT_SKU = "recoverdeleted.freetrial.weekly01";

    /**
     * Simple name of the screen that started the last purchase or restore; only that screen acts
     * on the acknowledgement.
     */
    public static String purchaseSource = "";

    public interface SubscriptionCheckListener {
        void onSubscriptionChecked(boolean foundActive);
    }

    public static boolean isPurchased(Context context) {
        // Reads only the stored flag, which is false until setPurchased(true); Play is not asked.
        return prefs(context).getBoolean(KEY_PURCHASED, false);
    }

    public static void setPurchased(Context context, boolean purchased) {
        // commit writes to disk before returning, unlike apply.
        prefs(context).edit().putBoolean(KEY_PURCHASED, purchased).commit();
    }

    /**
     * The price Play gave for the product at the last load, or null if it gave none.
     */
    public static String getPrice(Context context, String productId) {
        // Prices stay stored until overwritten, so a product missing from a later answer keeps its
        // older price.
        return prefs(context).getString(KEY_PRICE + productId, null);
    }

    /**
     * Loads the prices of the default product and of the A/B products, then tells the callback,
     * also when the query failed.
     */
    public static void loadProductPrices(BillingClient billingClient, Context context, OnReadyCallback callback) {
        List<String> productIds = new ArrayList<>();
        productIds.add(DEFAULT_SKU);
        // The default product always comes first, then every A/B product in resource order.
        productIds.addAll(Arrays.asList(context.getResources().getStringArray(R.array.ab_test_skus)));
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A failed query or a null list stores nothing and keeps the prices of earlier loads.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                SharedPreferences.Editor editor = prefs(context).edit();
                for (SkuDetails skuDetails : skuDetailsList) {
                    editor.putString(KEY_PRICE + skuDetails.getSku(), skuDetails.getPrice());
                }
                editor.commit();
            }
            // Reached on success and failure alike.
            callback.onReady();
        });
    }

    /**
     * Opens Play's purchase screen for the product; its outcome reaches the client's listener. A
     * product Play does not know is reported to the listener as ITEM_UNAVAILABLE.
     */
    public static void launchPurchaseFlow(BillingClient billingClient, Activity activity, String productId,
                                          PurchasesUpdatedListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // Play's own error is passed on unchanged with no purchases, so the listener sees the
            // same shape as a failed purchase.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onPurchasesUpdated(billingResult, null);
            } else if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                listener.onPurchasesUpdated(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                        .setDebugMessage("Unknown product " + productId)
                        .build(), null);
            } else {
                // Only the first detail is used; the purchase outcome then reaches the billing
                // client's own listener, not the one given here.
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build());
            }
        });
    }

    /**
     * Acknowledges the purchased, unacknowledged purchases; the listener hears each answer. Already
     * acknowledged purchases are answered OK at once, and no purchase at all as ITEM_NOT_OWNED.
     */
    public static void handlePurchases(BillingClient billingClient, List<Purchase> purchases,
                                       AcknowledgePurchaseResponseListener listener) {
        // purchased means any purchase is in the PURCHASED state, and acknowledging means any of
        // them was sent to be acknowledged. Together they decide whether a made-up answer is
        // needed.
        boolean purchased = false;
        boolean acknowledging = false;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending and unspecified purchases are skipped, so a list of only pending ones
                // counts as nothing owned.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                purchased = true;
                if (!purchase.isAcknowledged()) {
                    acknowledging = true;
                    // Each unacknowledged purchase gets its own request, so two of them make the
                    // listener hear two answers.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build(), listener);
                }
            }
        }
        // Examples: null, or only pending purchases, gives one ITEM_NOT_OWNED; two already
        // acknowledged give one OK; one acknowledged and one not gives only Play's answer for the
        // second. Made-up answers arrive at once on the caller's thread.
        if (!purchased) {
            listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                    .setDebugMessage("No purchase to acknowledge")
                    .build());
        } else if (!acknowledging) {
            listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.OK)
                    .build());
        }
    }

    /**
     * Asks Play for the subscriptions the account owns and hands them to the screen's
     * onPurchasesUpdated, as if just bought.
     */
    public static <T extends Activity & PurchasesUpdatedListener> void restorePurchases(T screen) {
        // A new client is built on each call, with the screen as its purchase listener.
        BillingClient billingClient = BillingClient.newBuilder(screen)
                .enablePendingPurchases()
                .setListener(screen)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // A failed connection is reported as a purchase result with no purchases, on
                    // the screen's UI thread.
                    screen.runOnUiThread(() -> screen.onPurchasesUpdated(billingResult, null));
                    return;
                }
                // The query's own result code goes along, so a failed query also reaches
                // onPurchasesUpdated, with whatever list Play gave.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) ->
                        screen.runOnUiThread(() -> screen.onPurchasesUpdated(result, purchases)));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Tells the listener, on the activity's thread, whether Play holds a purchased subscription.
     * Nothing is told when Play cannot answer. A client not ready is replaced by a new connection.
     */
    public static void checkSubscription(BillingClient billingClient, Context context, Activity activity,
                                         SubscriptionCheckListener listener) {
        // The given client is only queried here, never connected or ended.
        if (billingClient != null && billingClient.isReady()) {
            querySubscriptions(billingClient, activity, listener);
            return;
        }
        // This client only queries, so its purchase listener ignores updates.
        BillingClient ownClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                })
                .build();
        ownClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySubscriptions(ownClient, activity, listener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static void querySubscriptions(BillingClient billingClient, Activity activity,
                                           SubscriptionCheckListener listener) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            // A failed query tells the listener nothing, so a caller cannot tell it apart from no
            // answer yet.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            boolean found = false;
            for (Purchase purchase : purchases) {
                // One PURCHASED subscription is enough; an empty list or only pending ones gives
                // false.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) found = true;
            }
            final boolean foundActive = found;
            // Posted to the activity's UI thread, where the listener can touch views.
            activity.runOnUiThread(() -> listener.onSubscriptionChecked(foundActive));
        });
    }

    /**
     * The email of the Google account on this device, or null.
     */
    public static String getUserEmail(Context context) {
        // Takes the first account in the order AccountManager returns; with no Google account it
        // returns null.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Logs the outcome of a purchase or restore (Play's purchase answer, the acknowledgement's
     * answer) and tells the user whether it succeeded.
     */
    public static class PurchaseResultTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final int purchaseResponseCode;
        private final int acknowledgeResponseCode;
        private final boolean success;

        public PurchaseResultTask(Context context, int purchaseResponseCode, int acknowledgeResponseCode,
                                  boolean success) {
            // The application context outlives the screen, so the task never holds on to an
            // activity.
            this.context = context.getApplicationContext();
            this.purchaseResponseCode = purchaseResponseCode;
            this.acknowledgeResponseCode = acknowledgeResponseCode;
            this.success = success;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Only logs; the result is the success value the caller passed in, not worked out
            // here.
            Log.i("PurchaseHelper", "purchase response " + purchaseResponseCode
                    + ", acknowledge response " + acknowledgeResponseCode + ", success " + success);
            return success;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            // Runs on the main thread after the log, where a toast can be shown.
            Toast.makeText(context, succeeded ? R.string.purchase_successful : R.string.purchase_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
