/*
 * Explains all-files storage access and sends the user to the system settings page for this
 * package, then checks the outcome when they return. On API 30 and later, a grant logs
 * PERMISSION_GRANTED and closes the screen, and a refusal logs REJECT_PERMISSION and leaves it
 * open. Non-purchasers see an interstitial on open, on Back and after a grant, but only if one is
 * ready. The analytics field is set in onCreate and read only by the result callback, which can
 * fire only after onClickUnderstood.
 */
package com.km.recoverphotos;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.km.inapppurchase.PurchaseHelper;

import databinding.ActivityPermissionBinding;

import ads.AdsHelper;

public class PermissionActivity extends AppCompatActivity {

    private ActivityPermissionBinding binding;


    @Override
    public void onBackPressed() {
        // Back always goes ahead; the ad is only an extra for non-purchasers when one is already
        // loaded.
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isInterstitialReady(getApplication())) {
                AdsHelper.showInterstitial(this);
            }
        }
        super.onBackPressed();
    }
    /**
     * Opens the per-app all-files-access settings page for the fixed package name; the outcome
     * arrives in permissionLauncher's callback.
     */
    public void onClickUnderstood(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        Uri uri = Uri.fromParts("package", "com.km.recoverphotos", null);
        intent.setData(uri);
        permissionLauncher.launch(intent);
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private FirebaseAnalytics analytics;

    /**
     * Registered as a field initializer so it exists before the activity starts, as the result API
     * requires. The callback ignores the result code and rechecks the real permission state.
     */
    ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            // Environment.isExternalStorageManager exists only from API 30 (R), so on older
            // versions the callback does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    Bundle params = new Bundle();
                    analytics.logEvent("PERMISSION_GRANTED", params);
                    if (!PurchaseHelper.isPurchased(getBaseContext())) {
                        if (AdsHelper.isInterstitialReady(getApplication())) {
                            AdsHelper.showInterstitial(PermissionActivity.this);
                        }
                    }
                    // After a grant the screen closes and returns to whichever activity launched
                    // it.
                    finish();
                } else {
                    // On refusal the screen stays so the user can tap Understood again; the event
                    // carries back=true.
                    Bundle params = new Bundle();
                    params.putBoolean("back", true);
                    analytics.logEvent("REJECT_PERMISSION", params);
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setNavigationOnClickListener(v -> goBack(v));
        binding.btnUnderstood.setOnClickListener(this::onClickUnderstood);

        // analytics is assigned here; the permission callback that uses it runs only after the
        // user taps Understood.
        analytics = FirebaseAnalytics.getInstance(this);

        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isInterstitialReady(getApplication())) {
                AdsHelper.showInterstitial(this);
            }
        }
    }


}
