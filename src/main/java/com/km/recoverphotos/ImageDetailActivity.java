/*
 * Shows one group of photos as a horizontal strip, with a detail panel for the selected photo, and
 * lets the user delete selected photos or open the enhancer behind a purchase check. onCreate
 * reads the photo list and group name from the launch intent, selects item 0 and fills the panel.
 * Adapter callbacks then drive the selection, the panel refresh and the delete button state.
 * Purchases go through a shared helper: the result launcher tags this screen as the purchase
 * source, the billing client reports to onPurchasesUpdated, and onAcknowledgePurchaseResponse
 * reports an outcome only while that tag still names this class. Back navigation hands the list,
 * group name and delete flag back to the caller.
 */
package com.km.recoverphotos;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.km.inapppurchase.IapV2Activity;
import com.km.inapppurchase.PurchaseHelper;

import databinding.ActivityImageDetailBinding;

import h6.ImageAdapter;

import items.DuplicateFileItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import abtest.AbTestHelper;

import ads.AdsHelper;

public class ImageDetailActivity extends AppCompatActivity implements ImageAdapter.Callback, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private ActivityImageDetailBinding binding;

    private ImageAdapter adapter;

    /**
     * Photo list from the "data" extra; the same list object is given to the adapter, and adapter
     * positions index into it in onItemSelected.
     */
    private List<DuplicateFileItem> photos = null;
    /**
     * Group key from the "group_position" extra, passed back untouched in finishWithResult.
     */
    private String groupName = null;
    private BillingClient billingClient;
    /**
     * Set once onPurchasesUpdated sees a non-empty purchase list; lets
     * onAcknowledgePurchaseResponse still report success when the acknowledgement itself returned
     * a non-OK code.
     */
    private boolean hasPurchases;
    /**
     * Last response code seen by onPurchasesUpdated, forwarded to the result task together with
     * the acknowledgement code.
     */
    private int purchaseResponseCode;


    /**
     * Purchasers go straight to the enhancer with the given path; everyone else goes to the
     * purchase screen through purchaseLauncher, whose result may start a purchase flow.
     */
    private void onEnhanceClick(String imagePath, View view) {
        if(PurchaseHelper.isPurchased(this)) {
            startActivity(new Intent(this, PhotoEnhancer.class).putExtra("image_path", imagePath));
        }
        else {
            purchaseLauncher.launch(new Intent(this, IapV2Activity.class));
        }
    }

    /**
     * Deletion is gated by the boolean "enableDelete" extra of the launch intent (default false),
     * so the caller decides when deleting is allowed; until then a tap only shows a wait message.
     */
    private void onDeleteClick(Intent intent, View view) {
        if(intent.getBooleanExtra("enableDelete",false)) {
            showDeleteConfirmDialog();
        }
        else {
            Toast.makeText(this, getString(R.string.please_wait_until_processing),Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Fills the detail panel for one file (size, pixel dimensions, last-modified time and path),
     * then loads the image itself; a null path leaves the panel unchanged.
     */
    private void showImageDetails(String imagePath) {

        if(imagePath!=null) {

            final File file = new File(imagePath);
            // Size in MB, rounded to two decimals; the first division truncates to whole KB.
            // Example: 1,500,000 bytes gives 1464 KB, then 1.4296875 MB, then 142.97 after
            // multiplying by 100, which rounds to 143, giving 1.43.
            final double sizeMb = Math.round(file.length() / 1024L / 1024.0F * 100.0) / 100.0;

            // Read only the dimensions without decoding the bitmap
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            final int imageWidth = options.outWidth;
            final int imageHeight = options.outHeight;

            final Date date = new Date(file.lastModified());
            binding.txtSize.setText(getString(R.string.txt_size_in_mb, sizeMb));

            // BitmapFactory reports -1 for the dimensions when it cannot read the header, so the
            // panel shows "unknown" for now and the Glide listener below may replace it once the
            // bitmap has loaded.
            if(imageWidth != -1 && imageHeight != -1) {
                binding.txtResolution.setText(getString(R.string.txt_resolution, imageWidth, imageHeight));
            }
            else {
                binding.txtResolution.setText(getString(R.string.unknown));
            }

                binding.txtDate.setText(date.toString());
                binding.txtPath.setText(imagePath);

            // Both callbacks return false, so Glide carries on with its default handling and the
            // image or its error state still reaches the view.
            Glide.with(this).load(file).asBitmap().listener(new com.bumptech.glide.request.RequestListener<File, Bitmap>() {
                @Override
                public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    // Fall back to the loaded bitmap's size when the bounds could not be read
                    if(imageWidth==-1||imageHeight==-1) {
                        final int w = resource.getWidth();
                        final int h = resource.getHeight();
                        if(h!=-1 && w!=-1) {
                            binding.txtResolution.setText(getString(R.string.txt_resolution, w, h));
                        }
                        else {
                            binding.txtResolution.setText(getString(R.string.unknown));
                        }

                    }

                    return false;
                }
            }).into(binding.imageView);

                // The enhance button shows only when the A/B helper enables it; the listener is
                // rebound on every selection so that it captures the current path.
                binding.btnEnhance.setVisibility(AbTestHelper.isEnhancerEnabled(this) ? View.VISIBLE : View.GONE);
                binding.btnEnhance.setOnClickListener((view)->onEnhanceClick(imagePath, view));
        }

    }

    /**
     * Registered in a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == RESULT_OK) {
                Intent intent = result.getData();
                if(intent!=null) {
                    // The purchase screen names the chosen product in the "purcaseType" extra;
                    // when it is absent, the weekly trial product id is used.
                    String productId = intent.getStringExtra("purcaseType");
                    if(productId==null) productId = "recoverdeleted.freetrial.weekly01";
                    // Static tag read by onAcknowledgePurchaseResponse: other screens sharing the
                    // helper ignore this purchase's callbacks, and this screen ignores theirs.
                    PurchaseHelper.purchaseSource = ImageDetailActivity.class.getSimpleName();

                    // The restore id triggers a restore instead of a purchase; any other id starts
                    // the billing flow with billingClient and this activity.
                    if(productId.equals("recoverdeleted.restore")) {
                        PurchaseHelper.restorePurchases(ImageDetailActivity.this);
                    }
                    else {
                        PurchaseHelper.launchPurchaseFlow(billingClient, ImageDetailActivity.this, productId, ImageDetailActivity.this);
                    }

                }
            }
        }
    });


    /**
     * Html.fromHtml lets the message string carry markup; only Yes deletes, while No just
     * dismisses the dialog.
     */
    private void showDeleteConfirmDialog() {
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(R.string.delete_file)
                .setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete)))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedPhotos();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Reports the outcome through PurchaseResultTask. It reports failure only when the
     * acknowledgement is not OK and no purchases arrived in onPurchasesUpdated; otherwise it
     * stores the purchased flag and turns ads off. For example, a non-OK acknowledgement with
     * hasPurchases true still counts as success.
     */
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // Only handle responses for purchases started from this screen
        if(!PurchaseHelper.purchaseSource.equals(ImageDetailActivity.class.getSimpleName())) {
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

    /**
     * Delete stays disabled while nothing is selected.
     */
    @Override
    public void onSelectionChanged() {
        if(adapter!=null) {
            binding.btnDelete.setEnabled(adapter.hasSelectedItems());
        }
    }

    /**
     * Moves the highlight to the tapped item and refreshes the panel; the position must be valid
     * for photos.
     */
    @Override
    public void onItemSelected(int position) {
        ((ImageAdapter)binding.recyclerView.getAdapter()).setSelectedPosition(position);
        showImageDetails(photos.get(position).getPath());
    }

    /**
     * The result is set before super finishes the activity, so the caller receives the current
     * list. Non-purchasers see an interstitial if one is loaded.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        if(!PurchaseHelper.isPurchased(getBaseContext()) && AdsHelper.isAdLoaded(getApplication())) {
            AdsHelper.showInterstitialAd(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityImageDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());



        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        final Intent intent = getIntent();
        // Both extras may be missing; an absent or empty list closes the screen.
        photos = (ArrayList<DuplicateFileItem>) intent.getSerializableExtra("data");
        groupName = intent.getStringExtra("group_position");



        if(photos!=null && photos.size()>0) {
            final DuplicateFileItem photo = photos.get(0);


            binding.recyclerView.setLayoutManager(layoutManager);
            adapter = new ImageAdapter(this, photos, this);
            binding.recyclerView.setAdapter(adapter);
            // Item 0 is selected and shown at start, so the panel is filled on entry.
            adapter.setSelectedPosition(0);
            showImageDetails(photo.getPath());
        }
        else {
            finish();
        }


        // The listener keeps the launch intent, so the "enableDelete" flag is read at click time.
        binding.btnDelete.setOnClickListener((v)->onDeleteClick(intent,v));
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Non-purchasers get an interstitial on entry as well as on exit, when one is loaded.
        if(!PurchaseHelper.isPurchased(this) && AdsHelper.isAdLoaded(getApplication())) {
            AdsHelper.showInterstitialAd(this);
        }
        // Purchase flows started from purchaseLauncher use billingClient, so it is created here on
        // every start.
        setupBillingClient();

    }

    /**
     * Sends back the list, group name and delete flag under the same keys the launch intent used.
     * finish() is skipped only when the list exists but is empty.
     */
    public void finishWithResult() {
        final Intent result = new Intent();
        result.putExtra("data", (Serializable)photos);
        result.putExtra("group_position",groupName);
        result.putExtra("enableDelete", getIntent().getBooleanExtra("enableDelete",false));
        setResult(RESULT_OK, result);
        if(photos == null || photos.size() != 0) {
            finish();
        }
    }

    /**
     * Builds a client that reports purchase updates to this activity, with pending purchases
     * enabled, and opens its connection.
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
     * First step of a completed flow. It records the response code for the later acknowledgement
     * report and hands OK results, with this activity, to PurchaseHelper.handlePurchases. Every
     * other listed code is only logged, and unlisted codes do nothing.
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

    /**
     * Deletion is left to the adapter, which tracks which items are selected.
     */
    private void deleteSelectedPhotos() {
        ((ImageAdapter)binding.recyclerView.getAdapter()).deleteSelectedItems();
    }

}
