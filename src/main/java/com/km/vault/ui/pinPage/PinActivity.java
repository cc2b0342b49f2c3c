/*
 * Runs a four-digit PIN screen that either sets up a new PIN in two entry phases or checks an
 * entered PIN against the stored one, then opens the vault screen or returns a verification result
 * to its caller. Keypad presses reach onClick, which feeds appendDigit and clearLastDigit.
 * appendDigit fills the four single-digit fields left to right and presses OK itself once all four
 * hold a digit. The OK branch reads the mode flags chosen in onCreate and the phase flags
 * isConfirming and isMismatch, and updateStepUi redraws the title and warning card from those
 * flags. PinStorage holds the saved PIN and PinSession records the unlocked session.
 */
package com.km.vault.ui.pinPage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.card.MaterialCardView;
import com.km.inapppurchase.PurchaseHelper;
import com.km.recoverphotos.R;
import com.km.vault.ui.dashbordPage.VaultActivity;

import ads.AdsHelper;
import pin.PinSession;
import pin.PinStorage;

/**
 * The mode flags are set once in onCreate, while isConfirming changes only in the setup flow.
 */
public class PinActivity extends AppCompatActivity {

    private TextView titleText;
    private EditText pinDigit1;
    private EditText pinDigit2;
    private EditText pinDigit3;
    private EditText pinDigit4;
    private ImageButton okButton;
    /**
     * Starts true and is only ever set to false, by appendDigit when a press comes while at least
     * one field already holds a digit; while it is true, OK does nothing. Nothing in this class
     * sets it back to true.
     */
    private boolean isPinEmpty = true;
    /**
     * Loaded once in onCreate from PinStorage; a null value selects setup mode unless the screen
     * was opened for verification.
     */
    private String savedPin;
    /**
     * True only when no PIN was stored and the screen was not opened for verification; it decides
     * which OK branch runs.
     */
    private boolean isSetupMode;
    /**
     * False in the first setup phase, where a PIN is chosen, and true in the second, where it is
     * repeated; it becomes true only after four digits were accepted as firstPin.
     */
    private boolean isConfirming;
    /**
     * Set by markMismatch when the repeated PIN differs, and cleared by appendDigit once the next
     * entry has a digit; while set, updateStepUi shows the mismatch title.
     */
    private boolean isMismatch;
    private TextView stepText;
    /**
     * Holds the first-phase PIN during setup. When it is empty no first phase has been completed,
     * and handleBackClick uses that to choose between closing and resetting.
     */
    private String firstPin = "";
    /**
     * Read from the "is_for_verify_pin" extra; when true, a correct PIN returns RESULT_OK to the
     * caller instead of opening the vault.
     */
    boolean isForVerify = false;
    private MaterialCardView warningCard;
    private ConstraintLayout pinContainer;
    private AppCompatButton gotItButton;
    private AppCompatImageView backImage;
    private AppCompatImageView illustrationImage;

    /**
     * Called after the first phase is accepted, with isConfirming true, and after a failed
     * confirmation, with isConfirming false and isMismatch true.
     */
    private void updateStepUi() {

        if (isConfirming) {
            // Empties the four digits typed in the first phase, so the repeat entry starts again
            // from the first field.
            pinDigit1.setText("");
            pinDigit2.setText("");
            pinDigit3.setText("");
            pinDigit4.setText("");
            titleText.setText(getString(R.string.text_title_confirm));
            warningCard.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(getString(R.string.text_title_always));
            warningCard.setVisibility(View.INVISIBLE);
        }
        // On a mismatch the fields are cleared and the mismatch title is shown. Back in the first
        // phase, a Handler on the current thread's looper replaces it with the first-phase title
        // and the warning card one second later.
        if (isMismatch) {
            pinDigit1.setText("");
            pinDigit2.setText("");
            pinDigit3.setText("");
            pinDigit4.setText("");
            titleText.setText(getString(R.string.warning_conform_pin));
            if (!isConfirming)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText(getString(R.string.text_title_first));
                        warningCard.setVisibility(View.VISIBLE);
                    }
                }, 1000);
        }

    }

    /**
     * Scans from the fourth field back and clears only the rightmost filled digit; with all fields
     * empty it does nothing. Tags set by appendDigit are left as they are.
     */
    private void clearLastDigit() {
        if (!pinDigit4.getText().toString().equals("")) {
            pinDigit4.setText("");
        } else if (!pinDigit3.getText().toString().equals("")) {
            pinDigit3.setText("");
        } else if (!pinDigit2.getText().toString().equals("")) {
            pinDigit2.setText("");
        } else if (!pinDigit1.getText().toString().equals("")) {
            pinDigit1.setText("");
        }
    }

    /**
     * In setup with a first PIN chosen, it forwards to the got-it button when that is visible, or
     * else drops the first PIN and returns to the first phase. In setup with no first PIN it
     * closes the screen; otherwise it goes through onBackPressed, so the interstitial check
     * applies there too.
     */
    private void handleBackClick(View v) {
        if (isSetupMode) {
            // Setup mode — close if no first PIN yet, else confirm via "got it" or reset
            if (!firstPin.isEmpty()) {
                if (gotItButton.getVisibility() == View.VISIBLE) {
                    gotItButton.performClick();
                } else {
                    // Resetting both isConfirming and firstPin restores the starting state, so a
                    // further back press takes the closing branch.
                    isConfirming = false;
                    firstPin = "";
                    titleText.setText(getString(R.string.text_title_first));
                    pinDigit1.setText("");
                    pinDigit2.setText("");
                    pinDigit3.setText("");
                    pinDigit4.setText("");
                }
            }else{
                finish();
            }
        } else {
            // Unlock mode — normal back behavior
            onBackPressed();
        }
    }

    /**
     * Example: fields "3","7","","" and a press of 5 give a buffer of "37", so isPinEmpty and
     * isMismatch become false; "5" goes into the third field and the rebuilt "375" has length 3,
     * so nothing is submitted. A later press of 1 fills the fourth field, the rebuilt "3751" has
     * length 4, and OK is clicked.
     */
    private void appendDigit(int value) {
        StringBuffer buffer = new StringBuffer(pinDigit1.getText().toString() + pinDigit2.getText()
                + pinDigit3.getText() + pinDigit4.getText());
        // The check uses the length from before this press, so the first digit typed into empty
        // fields leaves isPinEmpty unchanged.
        if (buffer.length() > 0) {
            isPinEmpty = false;
            isMismatch = false;
        }
        // All four digits are already present, for example during the two-second wait after a
        // wrong PIN, so extra presses are ignored.
        if (buffer.length() == 4) {
            return;
        }
        buffer.append(value);
        if (pinDigit1.getText().toString().equals("")) {
            pinDigit1.setText("" + value);
            // The tag keeps the digit as an Integer beside the text; every PIN comparison in this
            // class reads the text.
            pinDigit1.setTag(value);
        } else if (pinDigit2.getText().toString().equals("")) {
            pinDigit2.setText("" + value);
            pinDigit2.setTag(value);
        } else if (pinDigit3.getText().toString().equals("")) {
            pinDigit3.setText("" + value);
            pinDigit3.setTag(value);
        } else if (pinDigit4.getText().toString().equals("")) {
            pinDigit4.setText("" + value);
            pinDigit4.setTag(value);
        }
        // Rebuilt from all four fields, because the digit was just written to one of them.
        buffer = new StringBuffer(pinDigit1.getText().toString());
        buffer.append(pinDigit2.getText().toString());
        buffer.append(pinDigit3.getText().toString());
        buffer.append(pinDigit4.getText().toString());
        if (buffer.toString().trim().length() == 4) { // All four digits entered: submit automatically
            okButton.performClick();
        }
    }

    /**
     * Shows an interstitial when the app is not purchased and AdsHelper allows it, then always
     * runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (!PurchaseHelper.isPurchased(getBaseContext()) && AdsHelper.canShow(getApplication())) {
            AdsHelper.showInterstitial(this);
        }
        super.onBackPressed();
    }

    private void markMismatch() {
        isMismatch = true;
    }

    /**
     * Dispatches keypad and OK presses by view id; appendDigit also reaches the OK branch through
     * okButton.performClick.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.Button0:
                appendDigit(0);
                break;
            case R.id.Button_clear:
                clearLastDigit();
                break;
            case R.id.Button1:
                appendDigit(1);
                break;
            case R.id.Button2:
                appendDigit(2);
                break;
            case R.id.Button3:
                appendDigit(3);
                break;
            case R.id.Button4:
                appendDigit(4);
                break;
            case R.id.Button5:
                appendDigit(5);
                break;
            case R.id.Button6:
                appendDigit(6);
                break;
            case R.id.Button7:
                appendDigit(7);
                break;
            case R.id.Button8:
                appendDigit(8);
                break;
            case R.id.Button9:
                appendDigit(9);
                break;

            case R.id.ButtonOk:
                // While isPinEmpty is still true, for example after only one digit, OK is ignored.
                if (isPinEmpty) {
                    break;
                } else {
                    StringBuilder enteredValue = new StringBuilder();
                    enteredValue.append(pinDigit1.getText().toString());
                    enteredValue.append(pinDigit2.getText().toString());
                    enteredValue.append(pinDigit3.getText().toString());
                    enteredValue.append(pinDigit4.getText().toString());

                    if (isSetupMode) {
                        // Phase 1
                        if (!isConfirming) {
                            // A shorter entry stays in phase one and shows a length toast; only a
                            // full four-digit entry becomes firstPin.
                            if (enteredValue.length() == 4) {
                                isConfirming = true;
                                firstPin = enteredValue.toString();
                                updateStepUi();
                            } else {
                                Toast.makeText(getBaseContext(),
                                        getString(R.string.warning_pin_lenght),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Phase 2
                        else {
                            // Compared ignoring case, which for digit strings gives the same
                            // result as equals.
                            if (enteredValue.toString().equalsIgnoreCase(firstPin)) {
                                PinStorage.savePin(getBaseContext(), enteredValue.toString());
                                // The session is stored with firstPin, which equals the entered
                                // value on this branch, and then the vault opens and this screen
                                // finishes.
                                PinSession.saveSession(getBaseContext(), firstPin);
                                pinContainer.setVisibility(View.INVISIBLE);
                                gotItButton.setVisibility(View.VISIBLE);
                                backImage.setVisibility(View.INVISIBLE);
                                Intent i = new Intent();
                                i.setClass(this, VaultActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                // A mismatch sends the flow back to phase one; firstPin keeps the
                                // old value until the next four-digit entry replaces it.
                                markMismatch();
                                isConfirming = false;
                                updateStepUi();
                            }
                        }

                    } else {


                        // Unlock mode: the trimmed entry is compared with the PIN loaded in
                        // onCreate, ignoring case.
                        if (enteredValue.toString()
                                .trim()
                                .equalsIgnoreCase(savedPin)) {
                            Intent i = new Intent();
                            // With isForVerify, the caller gets RESULT_OK and "is_verified" true,
                            // and no session is saved; otherwise the session is stored with the
                            // entered PIN and the vault opens.
                            if (isForVerify) {
                                i.putExtra("is_verified", true);
                                setResult(Activity.RESULT_OK, i);
                            } else {
                                PinSession.saveSession(getBaseContext(), enteredValue.toString());
                                i.setClass(this, VaultActivity.class);
                                startActivity(i);
                            }

                            // Finishing on both paths removes the PIN screen, so going back from
                            // the vault does not return here.
                            finish();
                        } else {
                            // Wrong


                            Toast.makeText(getBaseContext(), getString(R.string.warning_wrong_pin),
                                    Toast.LENGTH_SHORT).show();

                            // After two seconds, each of the four calls clears the rightmost
                            // filled field, so a wrong "1234" ends as four empty fields. Until
                            // then the full fields make appendDigit ignore presses.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clearLastDigit();
                                    clearLastDigit();
                                    clearLastDigit();
                                    clearLastDigit();
                                }
                            }, 2000);

                        }
                    }

                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decor = getWindow().getDecorView();
        // Lays the content out behind the status bar, which is made transparent on the next line.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_pin);
        // Read before the mode choice below, where verification takes priority over setup even
        // when no PIN is stored.
        isForVerify = getIntent().getBooleanExtra("is_for_verify_pin", false);
        titleText = findViewById(R.id.txt_title);
        pinDigit1 = findViewById(R.id.edittext_1);
        pinDigit2 = findViewById(R.id.edittext_2);
        pinDigit3 = findViewById(R.id.edittext_3);
        pinDigit4 = findViewById(R.id.edittext_4);
        okButton = findViewById(R.id.ButtonOk);
        stepText = findViewById(R.id.tv_step);
        warningCard = findViewById(R.id.warningConfirmCard);
        pinContainer = findViewById(R.id.layoutPinContainer);
        gotItButton = findViewById(R.id.btnGotIt);
        backImage = findViewById(R.id.imgBack);
        illustrationImage = findViewById(R.id.appCompatImageView);


        // A null result means no PIN has been stored and selects setup mode, unless the
        // verification branch comes first.
        savedPin = PinStorage.loadPin(getBaseContext());
        warningCard.setVisibility(View.INVISIBLE);
        // Verification and unlock modes set the same title, hidden step text and illustration;
        // setup mode keeps the step text and shows the warning card from the start.
        if (isForVerify) {
            isSetupMode = false;
            titleText.setText(getString(R.string.text_title_always));
            stepText.setVisibility(View.INVISIBLE);
            illustrationImage.setImageResource(R.drawable.illustration_enter_pin);
        } else if (savedPin == null) {
            warningCard.setVisibility(View.VISIBLE);
            isSetupMode = true;
            titleText.setText(getString(R.string.text_title_first));
        } else {
            isSetupMode = false;
            titleText.setText(getString(R.string.text_title_always));
            stepText.setVisibility(View.INVISIBLE);
            illustrationImage.setImageResource(R.drawable.illustration_enter_pin);
        }

        backImage.setOnClickListener(this::handleBackClick);


        // Each of the four watchers tints its field's background gray_light when empty and
        // button_color when it holds a digit, so progress shows as digits are typed or cleared.
        pinDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    DrawableCompat.setTint(pinDigit1.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.gray_light));
                } else {
                    DrawableCompat.setTint(pinDigit1.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.button_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pinDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    DrawableCompat.setTint(pinDigit2.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.gray_light));
                } else {
                    DrawableCompat.setTint(pinDigit2.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.button_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pinDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    DrawableCompat.setTint(pinDigit3.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.gray_light));
                } else {
                    DrawableCompat.setTint(pinDigit3.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.button_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pinDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    DrawableCompat.setTint(pinDigit4.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.gray_light));
                } else {
                    DrawableCompat.setTint(pinDigit4.getBackground(), ContextCompat.getColor(PinActivity.this, R.color.button_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


}
