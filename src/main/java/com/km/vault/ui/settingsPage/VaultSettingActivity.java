/*
 * Settings screen for the vault with two actions: closing and changing the PIN. Change PIN opens
 * PinActivity through the launcher registered in the constructor, asking it to verify first when a
 * PIN is stored. If PinActivity reports success, the stored PIN is cleared, a fresh PinActivity is
 * started and this screen finishes. An ad may be shown on open, close and back for users who have
 * not purchased.
 */
package com.km.vault.ui.settingsPage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.km.inapppurchase.PurchaseHelper;
import com.km.vault.ui.pinPage.PinActivity;

import databinding.ActivityVaultSettingBinding;

import ads.AdsHelper;

import pin.PinStorage;

public class VaultSettingActivity extends AppCompatActivity {

    private ActivityVaultSettingBinding binding;
    ActivityResultLauncher<Intent> pinLauncher;


    public VaultSettingActivity() {
        // The launcher is registered in the constructor because AndroidX requires registration
        // before the activity reaches STARTED; registering later, such as in a click handler,
        // throws.
        pinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPinVerified);

    }

    private void onPinVerified(ActivityResult result) {
        // Both RESULT_OK and a true "is_verified" extra are required, so a cancelled or data-less
        // result leaves the stored PIN untouched.
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getBooleanExtra("is_verified", false)) {
                // PIN verified: clear it and open PinActivity to set a new one
                PinStorage.savePin(this, null);
                startActivity(new Intent(this, PinActivity.class));
                // Finishing removes this screen from the back stack, so back from the new
                // PinActivity does not return here.
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the layout draw under the status bar, which the next line makes
        // transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        binding = ActivityVaultSettingBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        binding.closeButton.setOnClickListener(this::onCloseClicked);
        binding.changePinButton.setOnClickListener(this::onChangePinClicked);

        // Show an ad only for non-premium users when the ad helper allows it
        if (!PurchaseHelper.isPurchased(getBaseContext()) && AdsHelper.canShowAd(getApplication())) {
            AdsHelper.showAd(VaultSettingActivity.this);
        }
    }

    private void onCloseClicked(View view) {
        // Show an ad only for non-premium users when the ad helper allows it
        if (!PurchaseHelper.isPurchased(getBaseContext()) && AdsHelper.canShowAd(getApplication())) {
            AdsHelper.showAd(VaultSettingActivity.this);
        }
        // The screen finishes whether or not an ad was shown.
        finish();
    }

    private void onChangePinClicked(View view) {
        Intent intent = new Intent(this, PinActivity.class);
        // The flag is true only when a PIN is stored (loadPin is non-null), so with no PIN
        // PinActivity is opened without the verify request.
        intent.putExtra("is_for_verify_pin", PinStorage.loadPin(this) != null);

        pinLauncher.launch(intent);
    }


    @Override
    public void onBackPressed() {
        // Show an ad only for non-premium users when the ad helper allows it
        if (!PurchaseHelper.isPurchased(getBaseContext()) && AdsHelper.canShowAd(getApplication())) {
            AdsHelper.showAd(VaultSettingActivity.this);
        }

        // then continue normal back behavior
        super.onBackPressed();
    }

}
