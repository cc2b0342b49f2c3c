// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, not served here).
// It answers as an account that has paid nothing: connection OK, no purchases, a launched purchase
// ends USER_CANCELED. Prices come from the small product list below. Only a test's own call to
// givePurchaseForTest gives the account a purchase. Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static final Map<String, String> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("recoverdeleted.freetrial.weekly01", "$5.99");
        PRODUCTS.put("recoverdeleted.freetrial.weekly02", "$4.99");
        PRODUCTS.put("recoverdeleted.weekly01", "$3.99");
        PRODUCTS.put("recoverdeleted.freetrial.weekly03", "$6.99");
    }

    private static final String ACCOUNT = "billing_standin_account";
    private static final String OWNED = "owned";
    private static final String ACKNOWLEDGED = "acknowledged";

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test-only: the account now owns an unacknowledged subscription to productId. */
    public static void givePurchaseForTest(Context context, String productId) {
        SharedPreferences account = account(context);
        Set<String> owned = new HashSet<>(account.getStringSet(OWNED, new HashSet<>()));
        owned.add(productId);
        account.edit().putStringSet(OWNED, owned).commit();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        main.post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                if (SkuType.SUBS.equals(params.getSkuType()) && PRODUCTS.containsKey(sku)) details.add(new SkuDetails(sku, PRODUCTS.get(sku)));
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Purchase canceled"), null));
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        main.post(() -> {
            if (!ready) {
                responseListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>());
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            if (SkuType.SUBS.equals(skuType)) {
                Set<String> acknowledged = account(context).getStringSet(ACKNOWLEDGED, new HashSet<>());
                for (String productId : account(context).getStringSet(OWNED, new HashSet<>())) {
                    purchases.add(new Purchase(productId, acknowledged.contains(productId)));
                }
            }
            responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> {
            String productId = Purchase.productOf(params.getPurchaseToken());
            SharedPreferences account = account(context);
            if (!ready || !account.getStringSet(OWNED, new HashSet<>()).contains(productId)) {
                responseListener.onAcknowledgePurchaseResponse(result(ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED, "Not acknowledged"));
                return;
            }
            Set<String> acknowledged = new HashSet<>(account.getStringSet(ACKNOWLEDGED, new HashSet<>()));
            acknowledged.add(productId);
            account.edit().putStringSet(ACKNOWLEDGED, acknowledged).commit();
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        });
    }

    private static SharedPreferences account(Context context) {
        return context.getApplicationContext().getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here, whereas Play Billing's build throws if this was never called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks, unlike Play Billing, whose build throws when no purchases
         * listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
