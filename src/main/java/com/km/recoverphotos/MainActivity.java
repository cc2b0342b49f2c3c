/*
 * Home screen that sends the user to the scan, duplicate-scan and vault screens once storage
 * access is available, and that also runs the subscription side of the app. Each button first
 * checks storage access. On Android R and later the chosen flow is kept in pendingFlow, and the
 * user goes to the all-files-access settings page through permissionLauncher, whose callback
 * resumes that flow. Older versions use runtime permission requests that finish in
 * onRequestPermissionsResult. Meanwhile a BillingClient is connected, the subscription is
 * rechecked three seconds after creation, ads are shown only to non-purchasers, and an
 * acknowledged purchase restarts the app at SplashScreen.
 */
package com.km.recoverphotos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.km.inapppurchase.IapV2Activity;
import com.km.inapppurchase.PurchaseHelper;
import com.km.vault.ui.pinPage.PinActivity;

import databinding.ActivityMainBinding;

import java.util.List;

import ads.AdsHelper;
import ads.BannerAdHelper;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Set from the launching intent's launchNumber extra only for a notification launch. Being
     * static, one value is shared by every instance for the life of the process.
     */
    public static int launchNumber;
    private ActivityMainBinding binding;
    /**
     * True only from a notification launch in onCreate until the next onResume. onResume consumes
     * it to start the requested scan and then clears it, so later resumes do not start the scan
     * again.
     */
    private boolean fromNotification;
    /**
     * Scan requested by the notification. In onResume, 10101 (also the default when the extra is
     * absent) starts the photo scan, 10201 starts the duplicate scan, and any other value starts
     * nothing.
     */
    private int scanType;
    private FirebaseAnalytics analytics;
    private BillingClient billingClient;
    /**
     * Last response code seen in onPurchasesUpdated. It is handed to PurchaseResultTask together
     * with the acknowledgement's own code.
     */
    private int billingResponseCode;
    /**
     * Set when an OK purchase update carries at least one purchase and never reset. It makes
     * onAcknowledgePurchaseResponse take the success branch even when the acknowledgement itself
     * failed.
     */
    private boolean hasPurchases;
    /**
     * Flow to resume when the all-files settings page returns: 222 scan, 333 duplicate scan, 555
     * vault. These are the same codes that older versions pass as the request code to
     * requestStoragePermissions.
     */
    private int pendingFlow;
    /**
     * Sets the shared one-element flag before dismissing. The dismiss listener in
     * showManagePermissionDialog then sees that settings were chosen and skips the rejection path.
     */
    private void onGoToSettingsClicked(boolean[] settingsClicked, DialogInterface dialog, int which) {
        settingsClicked[0] = true;
        openManageAllFilesSettings();
        dialog.dismiss();
    }
    /**
     * Opens the system page for granting all-files access to the package named in the Uri.
     * Launching through permissionLauncher rather than startActivity is what brings control back
     * to its callback when the user returns.
     */
    private void openManageAllFilesSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        Uri uri = Uri.fromParts("package", "com.km.recoverphotos", null);
        intent.setData(uri);
        permissionLauncher.launch(intent);
    }



    /**
     * Explains why all-files access is needed and offers a single button to settings. A
     * one-element array serves as the flag because the lambdas may only capture effectively final
     * locals yet must change it.
     */
    private void showManagePermissionDialog() {
        final boolean[] settingsClicked = {false};

        Dialog dialog = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(R.string.title_manage_permission_dialog)
                .setMessage(getString(R.string.message_manage_permission_dialog,
                        getString(R.string.app_name)))
                .setPositiveButton(R.string.go_to_settings, (dialog1, which) ->
                        {
                            onGoToSettingsClicked(settingsClicked, dialog1, which);
                        }
                ).create();

        // Runs on every dismissal: the button, back, or a tap outside. Only when the button was
        // not used does it log REJECT_PERMISSION with back=false and open PermissionActivity.
        dialog.setOnDismissListener(dialogInterface -> {
            if (settingsClicked[0]) return;
            Bundle bundle = new Bundle();
            bundle.putBoolean("back", false);
            analytics.logEvent("REJECT_PERMISSION", bundle);
            Intent intent = new Intent(MainActivity.this, PermissionActivity.class);
            startActivity(intent);
        });

        dialog.show();
    }


    /**
     * Opens this app's system details page, where runtime permissions can be switched on by hand.
     * The denial snackbars in onRequestPermissionsResult use it.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * Runtime permission path used below Android R, with requestCode as the flow code that
     * onRequestPermissionsResult resumes. When read and write are both already granted, it opens
     * the scan for 222 or the duplicate scan for 333 directly.
     */
    private void requestStoragePermissions(final int requestCode) {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 222)
                openScanActivity();
            else if (requestCode == 333)
                openDuplicateScanActivity();
        } else if (ActivityCompat
                .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The system asks for a rationale when the user denied earlier without choosing not to
            // be asked again. In that case the request waits until the user taps OK on this
            // indefinite snackbar.
            Snackbar.make(binding
                    .getRoot(), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(MainActivity
                                            .this,
                                    new String[]{Manifest
                                            .permission
                                            .READ_EXTERNAL_STORAGE,
                                            Manifest.permission
                                                    .WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    })
                    .show();
        } else {
            // Checks the grants again so the request is sent only when at least one of the two
            // permissions is still missing.
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) || ContextCompat
                    .checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
        }
    }

    private void openScanActivity() {
        startActivity(new Intent(this, ScanActivity.class));
    }

    private void openMenuActivity() {
        startActivity(new Intent(this, MenuActivity.class));
    }

    private void openDuplicateScanActivity() {
        startActivity(new Intent(this, DuplicateScanActivity.class));
    }

    /**
     * Asks PurchaseHelper to look up the live subscription over billingClient.
     * SubscriptionCheckCallback compares the answer with old, the purchased flag read in onCreate,
     * and updates the flag or restarts the app.
     */
    private void checkActiveSubscription(boolean old) {
        PurchaseHelper.checkSubscription(this.billingClient, this,
                this, new SubscriptionCheckCallback(this, old));
    }

    /**
     * Opens the scan when the legacy read and write grants are present or, on R and later,
     * all-files access is. Otherwise R and later store 222 and show the settings dialog, while
     * older versions make a runtime request with the same code. onResume also calls this with a
     * null view.
     */
    public void onClickScan(View view) {
        if (hasStoragePermission()) {
            openScanActivity();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingFlow = 222;
                showManagePermissionDialog();
            } else {
                requestStoragePermissions(222);
            }
        }
    }

    /**
     * Same permission routing as onClickScan, using flow code 333 and ending in
     * DuplicateScanActivity.
     */
    public void onClickScanDuplicatePhotos(View view) {
        if (hasStoragePermission()) {
            openDuplicateScanActivity();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingFlow = 333;
                showManagePermissionDialog();
            } else {
                requestStoragePermissions(333);
            }

        }
    }

    /**
     * Same permission routing, using flow code 555 and ending in the vault's PinActivity.
     */
    public void onClickVault(View view) {
        if (hasStoragePermission()) {
            startActivity(new Intent(this, PinActivity.class));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pendingFlow = 555;
                showManagePermissionDialog();
            } else {
                requestStoragePermissions(555);
            }

        }
    }

    /**
     * Looks only at the write permission. onRequestPermissionsResult uses this alone to judge
     * whether a request succeeded, ignoring grantResults.
     */
    private boolean hasWriteStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when both legacy permissions are granted. Failing that, on R and later the
     * answer is whether the app is the external storage manager, and below R it is false. For
     * example, an R device with no runtime grants but all-files access turned on returns true
     * through the second branch.
     */
    private boolean hasStoragePermission() {
        int rPer = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int wPer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (rPer == PackageManager.PERMISSION_GRANTED && wPer == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else return false;
    }

    /**
     * Inflates the layout and wires the buttons, then reads the launch intent. It then schedules
     * the subscription check, sets up either ads or the premium layout, and finally creates the
     * billing client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        binding.btnScan.setOnClickListener(this::onClickScan);
        binding.btnDuplicateScan.setOnClickListener(this::onClickScanDuplicatePhotos);
        binding.btnVault.setOnClickListener(this::onClickVault);

        analytics = FirebaseAnalytics.getInstance(this);


        binding.btnMenu.setOnClickListener(this::onMenuClick);
        Intent intent = getIntent();
        if (intent == null) {
            //Do Nothing, Simple Launch
        } else {
            // For a non-purchaser, the onboarding extra wins: the purchase screen opens through
            // purchaseLauncher and any notification extras on the same intent are ignored.
            if (intent.getBooleanExtra("isFromOnBoarding", false)
                    && !PurchaseHelper.isPurchased(getBaseContext())) {
                Intent goToIap=new Intent(this, IapV2Activity.class);
                purchaseLauncher.launch(goToIap);
            } else if (intent.getBooleanExtra("isFromNotif", false)) {
                fromNotification = intent.getBooleanExtra("isFromNotif", false);
                scanType = intent.getIntExtra("scanType", 10101);
                launchNumber = intent.getIntExtra("launchNumber", 0);
            }
        }

        // Purchased flag as stored before this launch. Both the delayed check and the ad decision
        // below use this snapshot.
        boolean old = PurchaseHelper.isPurchased(getBaseContext());

        // Runs three seconds later on the main thread. By then initBillingClient, at the end of
        // onCreate, has assigned billingClient, whereas a call made right here would pass a null
        // client.
        new Handler().postDelayed(() -> {
            checkActiveSubscription(old);
        }, 3000);

        // Non-purchasers get a banner. They also get an interstitial when AdsHelper allows one,
        // except on launches from a notification or from onboarding.
        if (!old) {
            BannerAdHelper.loadBanner(binding.adContainer, this);
            if(AdsHelper.canShowInterstitial(this.getApplication()) && !fromNotification&&!intent.getBooleanExtra("isFromOnBoarding", false))
            {
                AdsHelper.showInterstitial(this);

            }

        } else {
            // Purchasers see no banner. The content chain is packed with vertical bias 0.3, which
            // places it above centre, and the logo gets the margin_xlarge top margin.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.contentLayout.getLayoutParams();
            params.verticalBias = 0.3f;
            params.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            binding.contentLayout.setLayoutParams(params);

            ViewGroup.MarginLayoutParams logoParams = (ConstraintLayout.LayoutParams) binding.imgLogo.getLayoutParams();
            logoParams.topMargin =  (int) getResources().getDimension(R.dimen.margin_xlarge);
            binding.imgLogo.setLayoutParams(logoParams);

        }
        initBillingClient();

    }

    /**
     * Stores the new intent so later getIntent calls return it. The notification and onboarding
     * extras are read only in onCreate, so a reused instance does not act on them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);


    }


    /**
     * Resumes the flow chosen by requestCode on devices below R. For 222 and 333, a missing write
     * permission leaves an indefinite snackbar that links to the app settings page. For 555 the
     * vault opens only on success, and nothing is shown otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 222: {
                if (hasWriteStoragePermission()) {
                    openScanActivity();
                } else {
                    Snackbar.make(binding
                                    .getRoot(), R.string.permissions_not_granted_rw,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .show();
                }
                break;
            }
            case 333: {
                if (hasWriteStoragePermission()) {
                    openDuplicateScanActivity();
                } else {
                    Snackbar.make(binding
                                    .getRoot(), R.string.permissions_not_granted_rw,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettings(MainActivity.this);
                                }
                            })
                            .show();
                }
                break;
            }
            case 555: {
                if (hasWriteStoragePermission()) {
                    startActivity(new Intent(this, PinActivity.class));
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A pending notification request reuses the button handlers with a null view, so the same
     * permission routing applies, and the flag is cleared so the scan runs once. The banner is
     * hidden whenever the stored purchased flag is set, so it goes away after a purchase even
     * without recreating the screen.
     */
    @Override
    protected void onResume() {
        if (fromNotification) {

            switch (scanType) {
                case 10101:
                    onClickScan(null);
                    break;
                case 10201:
                    onClickScanDuplicatePhotos(null);
                    break;
            }
            fromNotification = false;
        }
        if (PurchaseHelper.isPurchased(this)) {
            binding.adContainer.setVisibility(View.GONE);
        }
        super.onResume();

    }

    /**
     * Billing listener for purchase results. It keeps the response code for the acknowledgement
     * step. On OK it hands the purchases, or null, to PurchaseHelper.handlePurchases, and a
     * non-empty list sets hasPurchases. The other listed codes are only logged, and unlisted codes
     * fall through with no effect.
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
     * Acts only when PurchaseHelper.purchaseSource holds this class's simple name, which
     * purchaseLauncher sets before buying or restoring. MenuActivity writes its own name there
     * before its purchases.
     */
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull final BillingResult billingResult) {

        if (!PurchaseHelper.purchaseSource.equals(MainActivity.class.getSimpleName())) {
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        StringBuilder sb = new StringBuilder();
        sb.append("onAcknowledgePurchaseResponse: responseCode:")
                .append(responseCode).append(",debugMessage")
                .append(debugMessage);


        // Failure is reported only when the acknowledgement failed and no purchase came in an OK
        // update. For example, ERROR with hasPurchases false reports failure, while the same ERROR
        // after an OK update with one purchase takes the success branch.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                && !hasPurchases) {

            new PurchaseHelper.PurchaseResultTask(this, billingResponseCode, responseCode, false).execute();
        } else {

            new PurchaseHelper.PurchaseResultTask(this, billingResponseCode, responseCode, true).execute();
            PurchaseHelper.setPurchased(this, true);
            AdsHelper.setPremium(true);
            Intent mainActivity = new Intent(this, SplashScreen.class);
            // Clearing the task removes this activity and every screen in the task, so the app
            // starts again from SplashScreen with the purchased flag set.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivity);
            finish();
        }
    }

    /**
     * Builds the client with this activity as the purchase listener and starts connecting. The
     * setup result and disconnects are ignored here. The delayed subscription check in onCreate is
     * the first use of the client.
     */
    public void initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                //do nothing
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

            }

        });
    }

    private void onMenuClick(View view) {

        openMenuActivity();
    }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. Only RESULT_OK with data continues. The purcaseType extra names the
     * product and falls back to the weekly free-trial id when absent. The restore id calls
     * restorePurchases, and any other id starts the purchase flow. purchaseSource is set first so
     * this activity's acknowledgement listener acts on the result.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String purchaseType = data
                                    .getStringExtra
                                            ("purcaseType");
                            if (purchaseType == null) {
                                purchaseType = "recoverdeleted.freetrial.weekly01";
                            }
                            PurchaseHelper.purchaseSource = MainActivity.class.getSimpleName();
                            if (purchaseType.equals("recoverdeleted.restore")) {
                                PurchaseHelper.restorePurchases(MainActivity.this);
                            } else {
                                PurchaseHelper.launchPurchaseFlow(billingClient,
                                        MainActivity.this, purchaseType, MainActivity.this);
                            }


                        }
                    }
                }
            });
    /**
     * Runs when the user comes back from the all-files settings page. With access granted, it logs
     * PERMISSION_GRANTED with the flow code and opens the screen for pendingFlow. Without access,
     * it logs REJECT_PERMISSION with back=true and opens PermissionActivity. Below R it does
     * nothing, which matches that the settings dialog is only shown on R and later.
     */
    ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("FLOW", pendingFlow);
                            analytics.logEvent("PERMISSION_GRANTED", bundle);

                            if (pendingFlow == 222) {
                                openScanActivity();
                            } else if (pendingFlow == 333) {
                                openDuplicateScanActivity();
                            }
                            if(pendingFlow == 555){
                                Intent intent =   new Intent(MainActivity.this, PinActivity.class);
                                startActivity(intent);
                            }
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("back", true);
                            analytics.logEvent("REJECT_PERMISSION", bundle);
                            Intent intent = new Intent(MainActivity.this, PermissionActivity.class);
                            startActivity(intent);
                        }
                    }

                }
            });
}
