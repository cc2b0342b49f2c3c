/*
 * Menu screen with share, in-app review, contact, terms, refund and back actions, plus an optional
 * upgrade panel. With the A/B test enabled and nothing purchased, onCreate shows layout A or B,
 * fills in a default weekly price and connects a BillingClient. Once setup finishes, prices are
 * loaded and the shown price is replaced on the UI thread. Purchases start in purchaseProduct,
 * which tags PurchaseHelper.purchaseSource with this class. Results arrive in onPurchasesUpdated,
 * and after acknowledgement onAcknowledgePurchaseResponse restarts the app at SplashScreen.
 */
package com.km.recoverphotos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.km.inapppurchase.PurchaseHelper;

import callback.OnReadyCallback;

import databinding.ActivityMenuBinding;

import java.util.List;
import java.util.Objects;

import abtest.AbTestHelper;

import ads.AdsHelper;

import com.google.android.gms.tasks.Task;

public class MenuActivity extends AppCompatActivity implements PurchasesUpdatedListener,AcknowledgePurchaseResponseListener {

    private ActivityMenuBinding binding;
    /**
     * Created only when the upgrade panel is shown. For purchasers, or with the test off, it stays
     * null because onCreate returns before connecting.
     */
    private BillingClient billingClient;
    /**
     * Set by an OK update carrying at least one purchase and never reset. A failed acknowledgement
     * is then still treated as success.
     */
    private boolean hasPurchases;
    /**
     * Last code from onPurchasesUpdated, passed to PurchaseResultTask together with the
     * acknowledgement code.
     */
    private int billingResponseCode;

    /**
     * Refund and terms-of-service buttons are visible only to purchasers. The early return skips
     * the upgrade panel, the default prices and the billing connection all at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMenuBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnShare.setOnClickListener(this::onShareClick);
        binding.btnRate.setOnClickListener(this::onRateClick);
        binding.btnContactUs.setOnClickListener(this::onContactClick);
        binding.btnTermsOfService.setOnClickListener(this::onTermsOfServiceClick);
        binding.btnRefund.setOnClickListener(this::onRefundClick);
        binding.btnBack.setOnClickListener(this::onBackClick);

        boolean abTestEnabled = AbTestHelper.isEnabled(this);
        boolean isPurchased = PurchaseHelper.isPurchased(this);
        binding.btnRefund.setVisibility(isPurchased ? View.VISIBLE : View.GONE);
        binding.btnTermsOfService.setVisibility(isPurchased? View.VISIBLE : View.GONE);
        if (!abTestEnabled || isPurchased) {
            //skip AB Testing on AB Testing false or purchased
            return;
        } else {
            // Any variant other than "A", including null, gets layout B with its single subscribe
            // button.
            if (Objects.equals(AbTestHelper.getVariant(this), "A")) {
                binding.layoutIapA.getRoot().setVisibility(View.VISIBLE);
                binding.layoutIapA.btnFreeTrial.setOnClickListener(this::onFreeTrialPurchaseClick);
                binding.layoutIapA.btnRestore.setOnClickListener(this::onRestoreClick);
                binding.layoutIapA.txtPrivacyPolicy.setOnClickListener(this::onPrivacyPolicyClick);
                binding.layoutIapA.txtTerms.setOnClickListener(this::onTermsLinkClick);
            } else {
                binding.layoutIapB.getRoot().setVisibility(View.VISIBLE);
                binding.layoutIapB.btnSubscribe.setOnClickListener(this::onWeeklyPurchaseClick);
                binding.layoutIapB.txtPrivacyPolicy.setOnClickListener(this::onPrivacyLinkClick);
                binding.layoutIapB.txtTerms.setOnClickListener(this::onTermsOfUseClick);
            }
        }
        //Set Default Prices on Initialisation
        String defaultPrice = getString(R.string.txt_iap_weekly_default);
        // Shows a resource placeholder price until the real one loads. Variant B's text is HTML
        // and is rendered through Html.fromHtml.
        if (Objects.equals(AbTestHelper.getVariant(this), "A"))
            binding.layoutIapA.txtPrice.setText(getString(R.string.per_week_price_post_free_trial, defaultPrice));
        else {
            if (Objects.equals(AbTestHelper.getVariant(this), "B")) {
                binding.layoutIapB.txtPrice.setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_1, defaultPrice)));
            }
        }

        connectBillingClient();

    }

    /**
     * Called from onBillingSetupFinished without checking the setup result. PurchaseHelper loads
     * the prices and then calls back, and updatePrices reads them.
     */
    private void queryPricesAfterSetup() {
        PurchaseHelper.loadProductPrices(billingClient, this,
                new OnReadyCallback() {
                    @Override
                    public void onReady() {
                        updatePrices();
                    }
                });
    }

    /**
     * Uses the price of the A/B upgrade SKU when the test is on and a SKU is set. When that price
     * is null or empty it falls back to the weekly free-trial product, and with no test or no SKU
     * it uses that product directly. For example, an upgrade SKU with no loaded price shows the
     * weekly product's price instead.
     */
    private void updatePrices() {
        String applicablePrice = null;
        if (AbTestHelper.isEnabled(this) &&
                AbTestHelper.getUpgradeSku(this) != null) {
            applicablePrice = PurchaseHelper.getPrice(this,
                    AbTestHelper.getUpgradeSku(this));
            if (applicablePrice == null || applicablePrice.equals("")) {
                applicablePrice = PurchaseHelper.getPrice(this,
                        "recoverdeleted.freetrial.weekly01");
            }
        } else {
            applicablePrice = PurchaseHelper.getPrice(this,
                    "recoverdeleted.freetrial.weekly01");
        }
        String finalPrice = applicablePrice;
        new StringBuilder().append("updateIAPCharges: Price : ").append(finalPrice);
        // Views are updated on the main thread whichever thread calls onReady.
        runOnUiThread(() -> {
            updatePriceText(finalPrice);
        });
    }

    /**
     * Same variant split as the default prices: "A" gets plain text, and every other variant gets
     * layout B's HTML text.
     */
    private void updatePriceText(String price) {
        if (Objects.equals(AbTestHelper.getVariant(this), "A")) {
            binding.layoutIapA.txtPrice.setText(getString(R.string.per_week_price_post_free_trial, price));
        } else {
            binding.layoutIapB.txtPrice.
                    setText(Html.fromHtml(getString(R.string.per_week_price_post_free_trial_1,
                            price)));

        }

    }

    /**
     * Buys the A/B upgrade SKU. purchaseProduct substitutes the weekly free-trial id when no SKU
     * is set.
     */
    private void onWeeklyPurchaseClick(View view) {
        purchaseProduct(AbTestHelper.getUpgradeSku(this));

    }
    private void onTermsOfUseClick(View view) {
        openTermsOfUse();
    }
    private  void onPrivacyLinkClick(View view) {
        openPrivacyPolicy();

    }

    /**
     * Builds the client with this activity as the purchase listener and loads prices once setup
     * finishes. A disconnect is ignored and not retried.
     */
    public void connectBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                queryPricesAfterSetup();
            }

            @Override
            public void onBillingServiceDisconnected() {
                //do nothing
            }


        });
    }
    /**
     * Acts only when purchaseSource holds this class's simple name, set in purchaseProduct.
     * Failure is reported only when the acknowledgement failed and no purchase came in an OK
     * update. Otherwise success is reported, the purchased flag and premium ads state are set, and
     * the app restarts from SplashScreen on a cleared task.
     */
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        if (!PurchaseHelper.purchaseSource.equals(MenuActivity.class.getSimpleName())) {
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        StringBuilder sb = new StringBuilder();
        sb.append("onAcknowledgePurchaseResponse: responseCode:")
                .append(responseCode).append(",debugMessage")
                .append(debugMessage);
        /*
            Update purchase status on acknowledgement failure or success !
         */
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                && !hasPurchases) {
            new PurchaseHelper.PurchaseResultTask(this, billingResponseCode, responseCode, false).execute();
        } else {
            new PurchaseHelper.PurchaseResultTask(this, billingResponseCode, responseCode, true).execute();

            PurchaseHelper.setPurchased(this, true);
            AdsHelper.setPremium(true);
            Intent mainActivity = new Intent(this, SplashScreen.class);
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivity);
            finish();

        }
    }

    private void openRefundActivity() {

        startActivity(new Intent(this, RefundActivity.class));

    }

    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));

    }


    /**
     * Shares a plain-text store link through the system chooser. The link is built from two string
     * resources, this app's package name and a fixed referrer query.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String appPackageName = getPackageName();

        shareIntent.setType("text/plain");
        String share =
                getString(R.string.shared_by_dexati_app) + " " + getString(
                        R.string.share_link) + appPackageName
                        + "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + share);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.lbl_share_app)));


    }

    //launch in app review flow
    private void launchReviewFlow(ReviewManager manager,
                                  final Task task) {
        // Launches the review only when the request succeeded. A failed request ends silently, and
        // the flow's completion is passed to onReviewFlowComplete, which ignores it.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(finalTask -> onReviewFlowComplete(finalTask));
        }

    }

    private static void onReviewFlowComplete(Task finalTask) {
        // Do nothing
    }

    /**
     * Opens the terms page in whichever app handles ACTION_VIEW. openTermsOfService opens the same
     * address.
     */
    private void openTermsOfUse() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.appmaker.example/iosterms.html"));
        startActivity(intent);
    }

    /**
     * First step of the Play in-app review. The request is asynchronous, and its finished task is
     * handed to launchReviewFlow. The review library decides whether a dialog actually appears.
     */
    private void requestInAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> launchReviewFlow(manager, task));
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.appmaker.example/privacycloudbasic.html"));
        startActivity(intent);
    }

    /**
     * Same handling as MainActivity's listener. It stores the code for the acknowledgement step,
     * forwards OK results to PurchaseHelper.handlePurchases, marks hasPurchases for a non-empty
     * list, and only logs the other listed codes.
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult,
                                   @Nullable final List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }

        billingResponseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onPurchasesUpdated: responseCode:")
                .append(billingResponseCode).append(",debugMessage")
                .append(debugMessage);


        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    PurchaseHelper.handlePurchases(billingClient, null, this);

                } else {
                    if (purchases.size() > 0) {
                        hasPurchases = true;
                    }
                    PurchaseHelper.handlePurchases(billingClient, purchases, this);

                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play "
                        + "does not recognize the configuration. If you are just getting started, "
                        + "make sure you have configured the application correctly in the "
                        + "Google Play Console. The SKU product ID must match and the APK you "
                        + "are using must be signed with release keys."
                );
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
        }
    }

    /**
     * Falls back to the weekly free-trial id for a null SKU and records this class in
     * purchaseSource. It then restores for the restore id or launches the purchase flow for any
     * other id. For example, onRestoreClick passes the restore id and never reaches
     * launchPurchaseFlow.
     */
    private void purchaseProduct(final String fromPurchaseType) {
        String purchaseType;
        if (fromPurchaseType==null) {
            purchaseType = "recoverdeleted.freetrial.weekly01";
        } else {
            purchaseType = fromPurchaseType;
        }

        PurchaseHelper.purchaseSource = MenuActivity.class.getSimpleName();
        if (purchaseType.equals("recoverdeleted.restore")) {

            PurchaseHelper.restorePurchases(this);

        } else {

            PurchaseHelper.launchPurchaseFlow(billingClient,
                    MenuActivity.this, purchaseType,
                    MenuActivity.this);


        }
    }

    private void openTermsOfService() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.appmaker.example/iosterms.html"));
        startActivity(intent);
    }
    private void onShareClick(View view) {

        shareApp();
    }

    private void onRateClick(View view) {
        requestInAppReview();
    }

    private void onContactClick(View view) {
        openContactUs();
    }

    private void onTermsOfServiceClick(View view) {
        openTermsOfService();
    }

    private void onRefundClick(View view) {
        openRefundActivity();
    }

    /**
     * Reuses the system back behaviour, so the layout's back button and the device back key act
     * the same.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onFreeTrialPurchaseClick(View view) {
        purchaseProduct(AbTestHelper.getUpgradeSku(this));
    }

    private void onRestoreClick(View view) {
        purchaseProduct("recoverdeleted.restore");

    }

    private void onPrivacyPolicyClick(View view) {

        openPrivacyPolicy();
    }

    private void onTermsLinkClick(View view) {

        openTermsOfUse();
    }


}
