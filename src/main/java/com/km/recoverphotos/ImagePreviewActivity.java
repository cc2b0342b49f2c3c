/*
 * Shows one recovered photo with its file name as the toolbar title, and lets the user confirm it
 * or, behind a purchase check, open the enhancer. onCreate reads the RecoveredFile from the "data"
 * extra; Confirm returns that same object under "data" with RESULT_OK and closes the screen.
 * Purchases follow a fixed order: purchaseLauncher picks a product from the purchase screen's
 * result and tags this class as the purchase source, the billing client reports to
 * onPurchasesUpdated, and onAcknowledgePurchaseResponse acts only while the tag still names this
 * class.
 */
package com.km.recoverphotos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.inapppurchase.IapV2Activity;
import com.km.inapppurchase.PurchaseHelper;

import databinding.ActivityImagePreviewBinding;

import recovered.RecoveredFile;

import java.io.File;
import java.util.List;

import abtest.AbTestHelper;

import ads.AdsHelper;

public class ImagePreviewActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private ActivityImagePreviewBinding binding;
    /**
     * Photo passed in the "data" extra; the enhance and confirm handlers both read it, so they
     * rely on onCreate having set it.
     */
    private RecoveredFile photo;
    private BillingClient billingClient;
    /**
     * Becomes true once onPurchasesUpdated receives a non-empty list, which makes a non-OK
     * acknowledgement still count as success.
     */
    private boolean hasPurchases;
    /**
     * Response code from the last onPurchasesUpdated, forwarded with the acknowledgement code to
     * the result task.
     */
    private int purchaseResponseCode;


    /**
     * Purchasers go straight to the enhancer with this photo's path; others go to the purchase
     * screen, whose result is handled by purchaseLauncher.
     */
    private void onEnhanceClick(View view) {

        if(PurchaseHelper.isPurchased(this)) {
            startActivity(new Intent(this, PhotoEnhancer.class).putExtra("image_path", photo.getPath()));
        }
        else {
            purchaseLauncher.launch(new Intent(this, IapV2Activity.class));
        }
    }

    /**
     * Returns the shown photo to the caller under the same "data" key it was sent with.
     */
    private void onConfirmClick(View view) {

        final Intent result = new Intent();
        result.putExtra("data", photo);
        setResult(RESULT_OK, result);
        finish();
    }


    /**
     * Registering in a field initializer meets the rule that launchers are registered before the
     * activity starts. Only RESULT_OK with data goes on; a missing "purcaseType" extra falls back
     * to the weekly trial id, and the restore id restores purchases instead of buying.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == RESULT_OK) {
                Intent intent = result.getData();
                if(intent!=null) {
                    String productId = intent.getStringExtra("purcaseType");
                    if(productId==null) productId = "recoverdeleted.freetrial.weekly01";
                    // Must be set before the flow starts, because onAcknowledgePurchaseResponse
                    // compares against it to ignore callbacks meant for other screens.
                    PurchaseHelper.purchaseSource = ImagePreviewActivity.class.getSimpleName();
                    if(productId.equals("recoverdeleted.restore")) {
                        PurchaseHelper.restorePurchases(ImagePreviewActivity.this);
                    }
                    else {
                        PurchaseHelper.launchPurchaseFlow(billingClient, ImagePreviewActivity.this, productId, ImagePreviewActivity.this);
                    }

                }
            }

        }
    });


    /**
     * Reports failure only when the acknowledgement code is not OK and no purchases were seen; any
     * other case reports success, stores the purchased flag and disables ads.
     */
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // Only handle responses for purchases started from this screen
        if(!PurchaseHelper.purchaseSource.equals(ImagePreviewActivity.class.getSimpleName())) {
            return;
        }

        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onAcknowledgePurchaseResponse: responseCode:").append(responseCode).append(",debugMessage").append(debugMessage);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && !hasPurchases) {
            new PurchaseHelper.PurchaseResultTask(this,purchaseResponseCode,responseCode,false).execute();
        } else {
            new PurchaseHelper.PurchaseResultTask(this,purchaseResponseCode,responseCode,true).execute();
            PurchaseHelper.setPurchased(this,true);
            AdsHelper.setAdsRemoved(true);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityImagePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final Intent intent = getIntent();

        // Returns before photo is read, since every later step uses it.
        if(intent==null) {
            finish();
            return;
        }

        photo = (RecoveredFile) intent.getSerializableExtra("data");
        // The image and the toolbar title come from the same path; the title shows only the file
        // name part.
        binding.imageView.setImageURI(Uri.fromFile(new File(photo.getPath())));
        // Visibility depends only on the A/B flag; the purchase check happens on click.
        binding.btnEnhance.setVisibility(AbTestHelper.isEnhancerEnabled(this) ? View.VISIBLE : View.GONE);

        binding.toolbar.setTitle(new File(photo.getPath()).getName());
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        binding.btnEnhance.setOnClickListener((view)-> onEnhanceClick(view));
        binding.btnConfirm.setOnClickListener((v)->onConfirmClick(v));

        // Creates the client that purchaseLauncher's purchase flow uses.
        setupBillingClient();
    }

    /**
     * Connects a client that sends purchase updates to onPurchasesUpdated, with pending purchases
     * enabled.
     */
    public void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Saves the response code for the later acknowledgement report. Only OK leads to
     * PurchaseHelper.handlePurchases, and it sets hasPurchases when the list is non-empty; the
     * other listed codes are logged and unlisted ones are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        if(billingResult==null) {
            android.util.Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        purchaseResponseCode = responseCode;
        String debugMessage = billingResult.getDebugMessage();
        new StringBuilder().append("onPurchasesUpdated: responseCode:").append(responseCode).append(",debugMessage").append(debugMessage);

        switch (responseCode) {
            case com.android.billingclient.api.BillingClient.BillingResponseCode.OK:
                if(purchases==null) {
                    PurchaseHelper.handlePurchases(billingClient, null, this);
                }
                else {
                    if(purchases.size()>0) {
                        hasPurchases = true;
                    }

                    PurchaseHelper.handlePurchases(billingClient,purchases,this);
                }
                break;
            case com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED:
                android.util.Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                android.util.Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                android.util.Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case com.android.billingclient.api.BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                android.util.Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case com.android.billingclient.api.BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                android.util.Log.i("KM", "onPurchasesUpdated: The feature is not supported");
                break;
        }

    }
}
