/*
 * Shows one vault image full screen, from the path in the "url" extra, and offers actions on it:
 * share, export, rename, move, delete and an AI enhancer. imagePath is set once in onCreate and
 * every action reads it. Long work such as loading, export, rename and enhancer preparation runs
 * on background threads, and the results are posted back to the main thread. The activity also
 * owns a Play Billing client and acts as its purchase listener, so it can sell the enhancer.
 * onPause and onResume compare AppSession.lastActiveTime with a timeout and send the user to the
 * PIN screen after inactivity.
 */
package com.km.vault.ui.previewPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.km.inapppurchase.IapV2Activity;
import com.km.inapppurchase.PurchaseHelper;
import com.km.recoverphotos.PhotoEnhancer;
import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.util.ImageLoader;
import com.km.vault.ui.movePage.ActivityMoveToMoveToFolder;
import com.km.vault.ui.pinPage.PinActivity;
import com.km.vault.views.ZoomableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import abtest.AbTestHelper;

import ads.AdsHelper;

import adcontrol.AdController;

import dialogs.DialogHelper;

import utils.AppSession;
import utils.AppStorage;
import utils.DirectoryHelper;
import utils.ExportHelper;
import utils.ImagePreparer;
import utils.ShareHelper;
import cache.ThumbnailCache;

/**
 * Serves as both PurchasesUpdatedListener and AcknowledgePurchaseResponseListener.
 * onPurchasesUpdated records state that onAcknowledgePurchaseResponse later reads.
 */
public class FullImageActivity extends AppCompatActivity
        implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private ZoomableImageView imageView;
    /**
     * Passed to refreshGallery after an export; a null value makes the scan fall back to
     * AppStorage.rootDir.
     */
    public String galleryPath;
    private String imagePath;
    private LinearLayout progressLayout;
    private MaterialToolbar toolbar;
    private String vaultDir = "";
    private Handler handler;
    private AdController adController;
    /**
     * Index from the "position" extra, -1 when absent; sent back to the caller in the delete
     * result.
     */
    private int position = 0;
    private ImageButton shareButton;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    private ThumbnailCache thumbCache;

    ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int pendingCount = 0;
    /**
     * Set by onPurchasesUpdated when an OK update carries at least one purchase; it makes an
     * acknowledgement count as success even if its own response code is not 0.
     */
    private boolean purchasesFound;
    private final int requestLimit = 100;
    private BillingClient billingClient;
    /**
     * Last response code from onPurchasesUpdated; later passed to PurchaseResultTask next to the
     * acknowledgement's code.
     */
    private int responseCode;

    // load image task
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // A null or empty path skips loading and yields null, which onPostExecute treats as
            // nothing to show.
            if (!TextUtils.isEmpty(imagePath)){
                return imageLoader.loadBitmap(imagePath);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(result != null) {
                imageView.setImageBitmap(result);
            }
            // The spinner is hidden whether or not a bitmap came back, so a failed load leaves an
            // empty view, not a spinner that never stops.
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a File, so it is a separate overload from Context.deleteFile(String); returns false
     * when nothing was removed.
     */
    private boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Removes the MediaStore row whose DATA column equals path. Exceptions are printed and
     * swallowed so the callers continue with the file itself.
     */
    private void deleteMediaEntry(String path) {
        try {
            getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?",
                new String[]{path}
        );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On confirm it exports imagePath, then finishWithRefresh drops the media entry, rescans and
     * closes the screen.
     */
    private void showExportDialog() {
        DialogHelper.showDialog(
                this,
                getString(R.string.txt_export_file),
                getString(R.string.txt_export_message),
                getString(R.string.export),
                getString(R.string.text_cancel),
                R.color.button_color,
                R.color.button_color,
                true,
                new DialogHelper.Listener() {
                    @Override
                    public void onConfirm(String input) {
                        // A new single-thread executor is made per confirm and shut down once the
                        // export is queued, so its thread ends after the export. The result is posted
                        // back to the main looper because finishWithRefresh dismisses a dialog and
                        // finishes the activity.
                        showProgress();
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(() -> {
                            new ExportHelper().export(FullImageActivity.this, imagePath);
                            handler.post(() -> {
                                finishWithRefresh();
                            });
                        });//Background task end
                        executor.shutdown();
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    /**
     * CLEAR_TASK together with NEW_TASK replaces the whole task with PinActivity, so back
     * navigation cannot return to this image without the PIN.
     */
    private void goToPinScreen() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(FullImageActivity.this, PinActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a MediaStore scan of a single path with no completion callback; a null argument scans
     * AppStorage.rootDir.
     */
    private void refreshGallery(String imagePath) {
        File root = imagePath == null ? new File(AppStorage.rootDir):new File(imagePath);
        Log.e("tag", "*******refresh gallery*******");
        Log.i("tag", root.getAbsolutePath());
        MediaScannerConnection.scanFile(FullImageActivity.this, new String[]{root.getAbsolutePath()}, null, null);
    }

    private void goBack(View view) {
        finish();
    }

    /**
     * The dialog is prefilled with the name without its extension; RenameListener carries out the
     * rename once the user confirms.
     */
    private void showRenameDialog(Context context, File file) {
        String fullName = file.getName();
        // Only the text after the last dot is dropped: "a.b.jpg" gives "a.b"; a name without a dot
        // is kept whole.
        final String name = fullName.lastIndexOf(".") < 0 ? fullName : fullName.substring(0, fullName.lastIndexOf(".")); // Get name without extension

        DialogHelper.showInputDialog(context,
                context.getResources().getString(R.string.label_rename_file),
                name,
                context.getResources().getString(R.string.label_rename),
                context.getResources().getString(R.string.label_cancel),
                R.color.button_color,
                R.color.button_color, true, new RenameListener(this, context, file));
    }


    /**
     * On confirm the MediaStore row is removed before the file, then RESULT_OK with position is
     * returned even if the delete failed; the toast appears only when delete() returned true.
     */
    private void showDeleteDialog() {
        DialogHelper.showDialog(
                FullImageActivity.this,
                getString(R.string.title_delete_file),
                getString(R.string.message_delete_file),
                getString(R.string.label_delete),
                getString(R.string.label_cancel),
                R.color.button_color,
                R.color.button_color,
                true,
                new DialogHelper.Listener() {
                    @Override
                    public void onConfirm(String input) {
                        deleteMediaEntry(imagePath);
                        File file = new File(imagePath);
                        boolean deleted = deleteFile(file);
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        if (deleted) {
                            Toast.makeText(FullImageActivity.this,
                                    getString(R.string.txt_picture_delted), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        );
    }

    /**
     * The single path is wrapped in a list because the move screen reads an ArrayList under
     * "file_path"; this screen then closes.
     */
    private void moveToFolder(String imagePath) {
        ArrayList<String> list = new ArrayList<>();
        list.add(imagePath);
        Intent intent = new Intent(FullImageActivity.this, ActivityMoveToMoveToFolder.class);
        intent.putStringArrayListExtra("file_path", list);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the main thread after an export. It dismisses the progress dialog first, because
     * finishing with a dialog still showing would leak its window.
     */
    private void finishWithRefresh() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        deleteMediaEntry(imagePath);
        refreshGallery(galleryPath);
        finish();
    }

    /**
     * Makes the dialog once and reuses it later. A BadTokenException, thrown when the window is no
     * longer valid, is printed; any other exception is ignored.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, getString(R.string.title_please_wait),
                        getString(R.string.restoring_image), true);
                progressDialog.setCancelable(false);
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Refreshes the activity time so that leaving by back does not count as idle time for the
        // PIN timeout.
        AppSession.lastActiveTime = System.currentTimeMillis();

        // Empties only the top-level files of AppSession.tempDir, such as the enhancer's
        // toBeEnhanced.jpg; listFiles returns null when the directory is missing, which the null
        // check covers.
        File[] files = new File(AppSession.tempDir).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        // The interstitial is shown only to users who have not purchased and only when AdsHelper
        // allows ads.
        if (!PurchaseHelper.isPurchased(FullImageActivity.this.getBaseContext()) && AdsHelper.canShowAds(FullImageActivity.this.getApplication())) {
            AdsHelper.showInterstitial(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the layout behind the status bar; the insets listener below then pushes the
        // toolbar down by the bar's height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.semiBlack, null));
        setContentView(R.layout.activity_fillimage);
        toolbar = findViewById(R.id.toolbar_fill_image);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Manually push the toolbar below the top inset
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = barInsets.top;
            v.setLayoutParams(mlp);
            // Returning CONSUMED stops the insets from reaching child views, so they are applied
            // only once, as the toolbar margin.
            return WindowInsetsCompat.CONSUMED;
        });

        // Creation counts as activity, so the timeout in onResume is measured from here.
        AppSession.lastActiveTime = System.currentTimeMillis();
        thumbCache = new ThumbnailCache(getBaseContext(), 0, 150, 150);
        adController = new AdController(this);
        imageView = findViewById(R.id.imageview_full);
        progressLayout = findViewById(R.id.progressbar);

        shareButton = findViewById(R.id.fullImageButtonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(FullImageActivity.this, imagePath);
            }
        });

        Button aiBtn = findViewById(R.id.btn_ai_photo_enhancer);
        // The enhancer button is visible only when AbTestHelper.isEnabled returns true.
        aiBtn.setVisibility(AbTestHelper.isEnabled(this) ? View.VISIBLE : View.GONE);

        aiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchasers get a prepared copy of the image opened in PhotoEnhancer; other users
                // are sent to the purchase screen, whose result purchaseLauncher handles.
                if (PurchaseHelper.isPurchased(FullImageActivity.this)) {
                    ProgressDialog progressDialog = new ProgressDialog(FullImageActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.title_please_wait));
                    progressDialog.show();
                    AsyncTask.execute(() -> {
                        File image = new File(imagePath);
                        DirectoryHelper.ensureExists();
                        // A fixed file name means each run overwrites the same temp file, which
                        // onBackPressed later deletes.
                        File tempImage = new File(AppSession.tempDir, "toBeEnhanced.jpg");
                        File img = ImagePreparer.prepare(FullImageActivity.this, image, tempImage);
                        progressDialog.dismiss();
                        // ImagePreparer.prepare returning null is treated as failure, and a
                        // generic error toast is shown.
                        if (img != null) {
                            Intent intent = new Intent(FullImageActivity.this, PhotoEnhancer.class);
                            intent.putExtra("image_path", img.getAbsolutePath());
                            startActivity(intent);
                        } else {
                            // Toasts need the main thread
                            runOnUiThread(() -> Toast.makeText(FullImageActivity.this, getString(R.string.lbl_something_went_wrong), Toast.LENGTH_SHORT).show());
                        }
                    });
                } else {
                    Intent intent = new Intent(FullImageActivity.this, IapV2Activity.class);
                    purchaseLauncher.launch(intent);
                }
            }
        });

        // Navigation-up only finishes the activity; unlike onBackPressed it neither clears tempDir
        // nor shows an interstitial.
        toolbar.setNavigationOnClickListener(v -> goBack(v));
        handler = new Handler();

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.getMenu().findItem(R.id.uncheckedItem).setChecked(true);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.export) showExportDialog();
                else if (itemId == R.id.rename)
                    showRenameDialog(FullImageActivity.this, new File(imagePath));
                else if (itemId == R.id.move) moveToFolder(imagePath);
                else if (itemId == R.id.delete) showDeleteDialog();
                // Returning true makes BottomNavigationView mark the tapped item as selected.
                return true;
            }
        });

        vaultDir = AppStorage.rootDir + "/.vault";
        imageLoader = new ImageLoader(this, 400, 400);
        // The "url" extra is required: with a null path, new File(imagePath) below throws a
        // NullPointerException.
        imagePath = getIntent().getStringExtra("url");
        position = getIntent().getIntExtra("position", -1);

        Log.e("KM", "ImageUrl:" + imagePath);


        File file = new File(imagePath);

        // The title is set only for an existing file; otherwise the toolbar keeps the title it got
        // from the layout.
        if (file.exists()) {
            toolbar.setTitle(file.getName());
        }

        try {
            // Runs after imagePath is set, because the task reads that field from its background
            // thread.
            new LoadImageTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Makes the first onResume after creation skip the PIN check, even though it follows no
        // pause.
        isFirstResume = true;

        // Check if the user is premium
        if (!PurchaseHelper.isPurchased(FullImageActivity.this.getBaseContext()) && AdsHelper.canShowAds(FullImageActivity.this.getApplication())) {
            AdsHelper.showInterstitial(this);
        }

        // Creates the billingClient that purchaseLauncher later passes to launchPurchaseFlow; the
        // connection callbacks are empty, so a disconnect is not retried here.
        connectBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) adController.release();
    }

    private boolean isFirstResume;
    private boolean wasPaused = false;


    @Override
    protected void onPause() {
        Log.e("RV", "onPause");
        wasPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e("RV", "onResume");
        // A lock needs a pause, a resume that is not the first one, and idle time beyond the
        // timeout; for example, a 60000 ms timeout with the last activity 90000 ms ago sends the
        // user to PinActivity.
        if (wasPaused && !isFirstResume && System.currentTimeMillis() - AppSession.lastActiveTime > AppSession.timeoutMillis) {
            goToPinScreen();
        } else {
            // Any resume that does not lock clears the first-resume flag, so later resumes are
            // checked.
            isFirstResume = false;
        }
        super.onResume();
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled purchase screen or a result without data is ignored.
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;

            // The product id comes from the "purcaseType" extra; if it is missing, the weekly
            // free-trial id is used.
            String productId = result.getData().getStringExtra("purcaseType");
            if (productId == null) {
                productId = "recoverdeleted.freetrial.weekly01";
            }

            // Tags this screen as the purchase origin; onAcknowledgePurchaseResponse acts only
            // when the tag still matches.
            PurchaseHelper.purchaseSource = FullImageActivity.class.getSimpleName();

            // The restore id does not start a purchase; it restores the user's existing purchases
            // instead.
            if (productId.equals("recoverdeleted.restore")) {
                PurchaseHelper.restorePurchases(FullImageActivity.this);
            } else {
                PurchaseHelper.launchPurchaseFlow(billingClient, FullImageActivity.this, productId, FullImageActivity.this);

            }

        }
    });

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Acknowledgements from flows started on other screens are ignored here.
        if (!PurchaseHelper.purchaseSource.equals(FullImageActivity.class.getSimpleName())) return;
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("KM", "onAcknowledgePurchaseResponse: responseCode:" + responseCode + ",debugMessage" + debugMessage);
        // Code 0 is OK; a purchase found earlier in onPurchasesUpdated also counts as success.
        if (billingResult.getResponseCode() == 0 || purchasesFound) {
            // this.responseCode is the purchase-update code, and responseCode is the local
            // acknowledgement code.
            new PurchaseHelper.PurchaseResultTask(this, this.responseCode, responseCode, true).execute();
            // Marks the user as purchased and turns off ads for the rest of the app.
            PurchaseHelper.setPurchased(this, true);
            AdsHelper.setAdsDisabled(true);
        } else {
            new PurchaseHelper.PurchaseResultTask(this, this.responseCode, responseCode, false).execute();
        }
    }


    /**
     * This activity is the listener for purchase updates; enablePendingPurchases lets purchases
     * that are not yet paid reach onPurchasesUpdated.
     */
    public void connectBilling() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null) {
            Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
            return;
        }
        // Kept in the field for the later acknowledgement callback.
        responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("KM", "onPurchasesUpdated: responseCode:" + responseCode + ",debugMessage" + debugMessage);
        switch (responseCode) {
            case 0: // OK
                // A null list is still passed on, so PurchaseHelper decides what to do with an OK
                // result that has no purchases.
                if (list == null) PurchaseHelper.handlePurchases(billingClient, null, this);
                else {
                    // The field is private and is only set to true, so once found it stays true
                    // for this activity instance.
                    if (list.size() > 0) purchasesFound = true;
                    PurchaseHelper.handlePurchases(billingClient, list, this);
                }
                break;
            case 1:
                Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7:
                Log.i("KM", "onPurchasesUpdated: The user already owns this item");
                break;
            case 8:
                Log.i("KM", "onPurchasesUpdated: The user does not own this item");
                break;
            case 5:
                Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            // -2 means the feature is not supported; codes with no case here fall through and are
            // not logged.
            case -2:
                Log.i("KM", "onPurchasesUpdated: The feature is not supported");
        }
    }

}
