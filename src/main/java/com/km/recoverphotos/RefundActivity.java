/*
 * Refund request form with email and details fields, both required after trimming. Valid input is
 * sent with RefundRequestTask to a refund endpoint behind a progress dialog that cannot be
 * cancelled. On success the success layout appears and Submit is hidden. On error the code is only
 * logged and the form stays as it was, so the user can submit again. Users with a purchase get the
 * email field prefilled.
 */
package com.km.recoverphotos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.inapppurchase.PurchaseHelper;

import databinding.ActivityRefundBinding;

import network.RefundRequestTask;

public class RefundActivity extends AppCompatActivity {

    private ActivityRefundBinding binding;
    private ProgressDialog progressDialog;

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing when the activity is destroyed, so it does not outlive
        // its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSubmitClick(View view) {
        validateInputs();
    }

    private void sendRefundRequest() {
        // The dialog is indeterminate and not cancelable, so it stays up while the request runs.
        // Both callbacks dismiss it, and so does onDestroy.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.sending_message), true, false);
        // Both fields are trimmed again here, so surrounding spaces that passed validation are not
        // sent.
        new RefundRequestTask(this, binding.etEmail.getText().toString().trim(), binding.etDetails.getText().toString().trim(), "https://apps.vendor.example/adserver/api/2/appsubscriptionrefund", new RefundRequestTask.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String message) {
                binding.layoutSuccess.getRoot().setVisibility(View.VISIBLE);
                binding.btnSubmit.setVisibility(View.GONE);
                progressDialog.dismiss();
            }

            @Override
            public void onError(int errorCode) {
                // Errors are only logged; the user sees no message, and Submit stays visible for a
                // retry.
                Log.e("TAG", "onError: Error code : " + errorCode);
                progressDialog.dismiss();
            }
        }).execute();
    }

    /**
     * Both fields are always checked, so both errors can show together. Example: email "  " with
     * details "x" marks the email, leaves isValid false and sends nothing.
     */
    private void validateInputs() {
        boolean isValid = false;
        Editable emailText = binding.etEmail.getText();
        if (emailText != null && !emailText.toString().trim().isEmpty()) {
            binding.etEmail.setError(null);
            isValid = true;
        } else {
            binding.etEmail.setError(getString(R.string.mandatory_field));
        }
        Editable detailsText = binding.etDetails.getText();
        if (detailsText != null && !detailsText.toString().trim().isEmpty()) {
            binding.etDetails.setError(null);
        } else {
            // Resets isValid so a valid email cannot make up for empty details.
            isValid = false;
            binding.etDetails.setError(getString(R.string.mandatory_field));
        }
        if (!isValid) {
            return;
        }
        sendRefundRequest();
    }

    private void onCloseClick(View view) {
        // Close on the success layout just leaves the screen; the request has already been sent.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRefundBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnBack.setOnClickListener(v -> onBackClick(v));
        binding.btnSubmit.setOnClickListener(v -> onSubmitClick(v));
        binding.layoutSuccess.btnClose.setOnClickListener(v -> onCloseClick(v));
        if (PurchaseHelper.isPurchased(this)) {
            // The email is prefilled only for purchasers with a stored email, and the field stays
            // editable.
            if (PurchaseHelper.getUserEmail(this) != null) {
                binding.etEmail.setText(PurchaseHelper.getUserEmail(this));
            }
        }


    }


}
