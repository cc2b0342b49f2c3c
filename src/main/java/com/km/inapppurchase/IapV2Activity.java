/*
 * Shows a paywall whose layout, disclaimer and trial price text depend on the A/B variant, then
 * connects to billing, loads product prices and replaces the placeholder price once they arrive.
 * The SKU comes from the launching intent or from AbTestHelper. Tapping purchase or restore does
 * not start a billing flow here; it returns the SKU or a restore key to the caller with RESULT_OK.
 * Billing purchase updates record the last response code and whether any purchase is PURCHASED.
 * The acknowledge callback combines both to report the outcome and, on success, marks the user
 * premium and restarts the app from SplashScreen, while back and close return RESULT_CANCELED.
 */
package com.km.inapppurchase;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.recoverphotos.R;
import com.km.recoverphotos.SplashScreen;

import callback.OnReadyCallback;

import java.util.List;
import java.util.Objects;

import abtest.AbTestHelper;
import ads.AdsHelper;

public class IapV2Activity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Built in connectBilling with this activity as the purchases listener, then passed to every
     * PurchaseHelper call for price loading and purchase handling.
     */
    private BillingClient billingClient;
    /**
     * Set true once any update contains a PURCHASED purchase and never reset, so a later
     * acknowledgement with a non-OK code still counts as success.
     */
    private boolean hasPurchases;
    /**
     * Response code of the latest non-null purchase update, later passed to PurchaseResultTask
     * together with the acknowledgement code.
     */
    private int lastResponseCode;

    private TextView disclaimerText;
    private TextView freeTrialText;

    /**
     * SKU handed back to the caller on purchase; it may stay null if neither the intent extra nor
     * AbTestHelper supplies one.
     */
    private String upgradeSku;

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED so the caller can tell a dismissal from a purchase or
        // restore choice.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Edge To Edge */
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Each of the variants A, B and C gets its own layout, and the findViewById calls below
        // rely on that layout containing iv_close_iap, tv_disclaimer and tv_free_trial.
        if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "A")) {
            setContentView(R.layout.activity_iap_v2);
        }else if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "B")) {
            setContentView(R.layout.activity_iap_v2_2);
        }else if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "C")) {
            setContentView(R.layout.activity_iap_v2_3);
        }

        /* Push the close button below the top inset */
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.iv_close_iap), (v, windowInsets) -> {
            androidx.core.graphics.Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // The top margin is replaced, not added to, so any margin set in the layout gives way
            // to the system bar height; returning CONSUMED stops these insets from being
            // dispatched further.
            mlp.topMargin = insets.top;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
        disclaimerText = findViewById(R.id.tv_disclaimer);
        freeTrialText = findViewById(R.id.tv_free_trial);
        upgradeSku = getIntent().getStringExtra("upgradeSku");
        if(upgradeSku == null)
            upgradeSku = AbTestHelper.getUpgradeSku(this);

        // Without LinkMovementMethod the links in the HTML text would render but not respond to
        // taps.
        disclaimerText.setMovementMethod(new LinkMovementMethod());
        // Variant A uses the disclaimer string and every other variant uses terms_privacy; both
        // are formatted with the terms link first and the privacy link second.
        if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "A")) {
            disclaimerText.setText(Html.fromHtml(getString(R.string.disclaimer, "https://www.vendor.example/iosterms.html", "https://www.vendor.example/privacycloudbasic.html")));
        }else{
            disclaimerText.setText(Html.fromHtml(getString(R.string.terms_privacy, "https://www.vendor.example/iosterms.html", "https://www.vendor.example/privacycloudbasic.html")));
        }

        // Placeholder price shown until fetchPrice replaces it; the branches match setPriceText,
        // and only B and C are parsed as HTML.
        String defaultPrice = getString(R.string.txt_iap_weekly_default);
        if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "A")) {
            freeTrialText.setText(getString(R.string.per_week_price_post_free_trial, defaultPrice));
        } else if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "B")) {
            freeTrialText.setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_1, defaultPrice)));
        } else{
            freeTrialText.setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_2, defaultPrice)));
        }

        // Called last so the text views are already bound when the price callback writes into
        // them.
        connectBilling();
    }

    /**
     * Connects to the billing service and loads the prices once connected.
     */
    public void connectBilling() {
        // Pending purchases are enabled and this activity is the listener, so every purchase
        // result arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices are queried whatever the setup result code is, and the disconnect
                // callback does nothing.
                queryProductDetails();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                  List<Purchase> purchases) {
        if(billingResult == null){
            Log.wtf("KM","onPurchasesUpdated: null BillingResult");
            return;
        }
        // Kept so onAcknowledgePurchaseResponse can report it later.
        lastResponseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onPurchasesUpdated: responseCode:").append(lastResponseCode).append(",debugMessage").append(debugMessage);
        switch (lastResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Even with no purchase list, PurchaseHelper is still called, with null.
                if(purchases == null){
                    PurchaseHelper.handlePurchases(billingClient, null, this);
                }else{
                    // A single PURCHASED entry is enough; for example, [PENDING, PURCHASED] sets
                    // hasPurchases, while [PENDING] alone leaves it unchanged.
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            hasPurchases = true;
                        }
                    }
                    PurchaseHelper.handlePurchases(billingClient, purchases, this);
                }
                break;
            // Every non-OK code is only logged, and the screen stays open.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play "
                        + "does not recognize the configuration. If you are just getting started, "
                        + "make sure you have configured the application correctly in the "
                        + "Google Play Console. The SKU product ID must match and the APK you "
                        + "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
        }
    }

    private void queryProductDetails(){
        // fetchPrice runs only after PurchaseHelper signals that prices are loaded, and it posts
        // its UI change through runOnUiThread.
        PurchaseHelper.loadProductPrices(billingClient, this,
            new OnReadyCallback() {
                @Override
                public void onReady() {
                    fetchPrice();
                }
            });
    }

    private void fetchPrice(){
        String price;
        // The A/B SKU is used only when A/B testing is enabled and supplies one. Otherwise, or if
        // that SKU's price is null or empty, the weekly free-trial SKU price is used; for example,
        // enabled with a price of "" falls back to weekly.
        if(AbTestHelper.isEnabled(this) && AbTestHelper.getUpgradeSku(this) != null){
            price = PurchaseHelper.getPrice(this, AbTestHelper.getUpgradeSku(this));
            if(price == null || price.equals("")){
                price = PurchaseHelper.getPrice(this, "recoverdeleted.freetrial.weekly01");
            }
        }else{
            price = PurchaseHelper.getPrice(this, "recoverdeleted.freetrial.weekly01");
        }
        // Copied into a final local so the lambda can capture it.
        final String displayPrice = price;
        new StringBuilder().append("updateIAPCharges: Price : ").append(displayPrice);
        runOnUiThread(() -> {
            setPriceText(displayPrice);
        });
    }

    private void setPriceText(String price) {
        if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "A")) {
            freeTrialText.setText(getString(R.string.per_week_price_post_free_trial, price));
        } else if(Objects.equals(AbTestHelper.getVariant(IapV2Activity.this), "B")) {
            freeTrialText.setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_1, price)));
        } else{
            freeTrialText.setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_2, price)));
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Only the screen named by PurchaseHelper.purchaseSource acts on the acknowledgement,
        // which needs an exact match with this class's simple name.
        if(!PurchaseHelper.purchaseSource.equals(IapV2Activity.class.getSimpleName())) {
            return;
        }
        int responcode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onAcknowledgePurchaseResponse: responseCode:").append(responcode).append(",debugMessage").append(debugMessage);
        // Success means either an OK acknowledgement or an earlier PURCHASED update; an error code
        // from the acknowledgement with hasPurchases true still reports success and restarts the
        // app.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || hasPurchases){
            (new PurchaseHelper.PurchaseResultTask(this, lastResponseCode, responcode, true)).execute();
            monetizationStatusUpdated();
        }else{
            (new PurchaseHelper.PurchaseResultTask(this, lastResponseCode, responcode, false)).execute();
        }
    }

    private void monetizationStatusUpdated()  {
        // The purchased flag and premium ads state are stored before the restart, so the
        // relaunched splash screen starts in premium mode.
        PurchaseHelper.setPurchased(this, true);
        AdsHelper.setPremium(true);
        Intent i = new Intent(this, SplashScreen.class);
        /*Register flag to restart App*/
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK together with CLEAR_TASK drops the existing task, so the app restarts from
        // SplashScreen with no older activities behind it.
        startActivity(i);
        finish();
    }

    private void finishWithResult(String ptype) {
        Intent intent = new Intent();
        // A null SKU still yields RESULT_OK, just without the extra.
        if (ptype != null)
            intent.putExtra("purcaseType",ptype);

        setResult(RESULT_OK, intent);
        finish();
    }
    public void onClickPurchase(View view) {
        // Hands the SKU back to the caller rather than purchasing here.
        finishWithResult(upgradeSku);
    }

    public void onClickClose(View view) {
        // Close takes the same cancel path as back.
        onBackPressed();
    }

    /*Purchase restore*/
    public void onPurchaseRestore(View view) {
        // A fixed restore key lets the caller tell a restore apart from a purchase SKU.
        finishWithResult("recoverdeleted.restore");
    }
}
