/*
 * Contact form that sends a trimmed, non-empty message to a support endpoint through
 * ContactSupportTask, and shows a success panel once it is accepted. Submitting validates first,
 * then opens a blocking progress dialog that the task callbacks or onDestroy close.
 */
package com.km.recoverphotos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ActivityContactUsBinding;

import network.ContactSupportTask;

public class ContactUsActivity extends AppCompatActivity {
    private ActivityContactUsBinding binding;
    /**
     * Null until the first submit; kept so onDestroy can dismiss a dialog that is still showing.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityContactUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.btnBack.setOnClickListener(this::onBackClicked);
        binding.btnSubmit.setOnClickListener(this::onSubmitClicked);
        binding.layoutSuccess.btnClose.setOnClickListener(this::onCloseClicked);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSubmitClicked(View view) {
        validateAndSubmit();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Whitespace-only input counts as empty and sets the error on etMessage; a valid message
     * clears the error on tilMessage instead. Nothing is sent unless validation passes.
     */
    private void validateAndSubmit() {
        boolean proceed = true;
        Editable messageText = binding.etMessage.getText();
        if (messageText == null || messageText.toString().trim().isEmpty()) {
            proceed = false;
            binding.etMessage.setError(getString(R.string.mandatory_field));
        } else {
            binding.tilMessage.setError(null);
        }

        if (!proceed) {
            return;
        }

        submitContactForm();
    }

    private void submitContactForm() {
        // Indeterminate, non-cancelable dialog. Both onError and onSuccess dismiss it, and so does
        // onDestroy.
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.sending_message), true, false);
        // The text is read and trimmed again, so the sent message matches what was validated. On
        // error only a log line is written and the dialog closed, leaving the form so the user can
        // retry. On success the submit button is hidden, so the message cannot be sent twice.
        new ContactSupportTask(this, binding.etMessage.getText().toString().trim(),
                "https://support.example/adserver/api/2/appcontactsupport", new ContactSupportTask.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int errorCode) {
                Log.e("TAG", "onError: Error code : " + errorCode);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String message) {
                binding.layoutSuccess.getRoot().setVisibility(View.VISIBLE);
                binding.btnSubmit.setVisibility(View.GONE);
                progressDialog.dismiss();
            }
        }).execute();
    }
}
