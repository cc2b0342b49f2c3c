/*
 * Reads a source image path from the "image_path" extra and runs EnhanceTask against a remote
 * service, writing the output into the StorageHelper directory. The enhanced file becomes the
 * background of a before/after view, with the original as the foreground. The Result and Compare
 * buttons toggle that foreground on and off. The toolbar save action passes the enhanced path to
 * SaveImageTask, and the screen closes once the save reports back. If there is no network and no
 * file with the same name is already in the output directory, only a toast is shown.
 */
package com.km.recoverphotos;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import databinding.ActivityPhotoEnhancerBinding;

import java.io.File;

import utils.EnhanceTask;
import utils.NetworkUtils;
import utils.SaveImageTask;

import storage.StorageHelper;

public class PhotoEnhancer extends AppCompatActivity {


    private ActivityPhotoEnhancerBinding binding;
    private Uri resultUri;


    /**
     * The exists check looks for a file with the source's name in the output directory; when one
     * is there, the task runs even without network.
     */
    private void enhancePhoto(File imagePath) {

        File specialDir = new File(StorageHelper.get(this).path);
        boolean exists = new File(specialDir, imagePath.getName()).exists();

        ProgressDialog progressDialog = new ProgressDialog(this);
        // Only the offline case with no existing output stops here: a toast is shown and no task
        // starts.
        if (!NetworkUtils.isNetworkAvailable(this) && !exists) {
            progressDialog.dismiss();
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            // Arguments in order: source path, output directory, callbacks, then the service URL.
            EnhanceTask enhanceTask = new EnhanceTask(imagePath.getAbsolutePath(), specialDir.getAbsolutePath(), new EnhanceTask.Callback() {
                @Override
                public void onSuccess(Bitmap originalBitmap, String modifiedImagePath) {
                    if (!exists) {
                        progressDialog.dismiss();
                    }
                    File file = new File(modifiedImagePath);
                    // The result is shown only if the returned path names an existing file;
                    // otherwise the screen stays unchanged.
                    if (file.exists()) {
                        displayResult(file.getAbsolutePath());
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.lbl_analyzing_photo));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onError(int errorCode) {
                    progressDialog.dismiss();
                    Toast.makeText(PhotoEnhancer.this, getString(R.string.lbl_something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(int value) {
                    // Values of 100 or more are not passed to the dialog, so its bar stops at the
                    // last value below 100.
                    if (value < 100) {
                        progressDialog.setProgress(value);
                    }
                }
            }, "https://mlservices.vendor.example/mlservices/enhancer");
            enhanceTask.execute();
        }
    }

    /**
     * Result view: this button is disabled, Compare is enabled and the foreground is removed, so
     * only the enhanced image shows.
     */
    private void showResult(View v) {
        binding.btnResult.setEnabled(false);
        binding.btnCompare.setEnabled(true);
        setComparisonVisible(false);
    }

    /**
     * Compare view: the original is put back as the foreground over the enhanced background.
     */
    private void showComparison(View v) {
        binding.btnCompare.setEnabled(false);
        binding.btnResult.setEnabled(true);
        setComparisonVisible(true);
    }
    private String enhancedImagePath;

    /**
     * Stores the path for saveImage, puts the enhanced file in the background and, if the source
     * path is known, the original in the foreground with a touch reveal.
     */
    private void displayResult(String enhancedImagePath) {
        this.enhancedImagePath = enhancedImagePath;
        Uri enhancedImage = null;
        if (enhancedImagePath != null) {
            enhancedImage = Uri.parse(new File(this.enhancedImagePath).getAbsolutePath());
        }
        if (enhancedImage != null) {
            try {
                binding.beforeAfterView.setBackgroundImageURI(enhancedImage);

                if (imagePath != null) {
                    // resultUri is kept so setComparisonVisible can restore the original later.
                    // The authority, package name plus ".fileprovider", must match the
                    // FileProvider declared for the app.
                    resultUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath));
                    binding.beforeAfterView.setDebugDrawToShow(true);
                    binding.beforeAfterView.setForegroundImageURI(resultUri);
                    binding.beforeAfterView.setEnableAutomaticAnimation(false);
                    binding.beforeAfterView.setCropToPadding(true);

                    binding.beforeAfterView.setUnveilOnTouch(true);
                    // 50 splits the view evenly between the two images.
                    binding.beforeAfterView.setSplitPercent(50);
                } else {
                    // Without an original there is no foreground to reveal, so touch reveal is
                    // turned off.
                    binding.beforeAfterView.setUnveilOnTouch(false);
                }
            } catch (Exception e) {
                // Any failure while setting the images is printed and ignored, leaving the view as
                // it was.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private String imagePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPhotoEnhancerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnResult.setOnClickListener(view -> showResult(view));
        binding.btnCompare.setOnClickListener(view -> showComparison(view));

        binding.toolbar.setNavigationOnClickListener(v -> onNavigateBack(v));
        binding.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    saveImage();
                    return true;
                }
                return false;
            }
        });
        // The extra must be present, because new File throws NullPointerException on a null path.
        imagePath = getIntent().getStringExtra("image_path");
        enhancePhoto(new File(imagePath));


    }

    /**
     * enhancedImagePath stays null until displayResult has run. Errors thrown while creating or
     * starting the task are printed and the screen stays open.
     */
    void saveImage() {
        try {
            new SaveImageTask(this, enhancedImagePath, file -> onImageSaved(file)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onImageSaved(File file) {
        finish();
    }

    private void onNavigateBack(View view) {
        finish();
    }

    private void setComparisonVisible(boolean isCompare) {
        // A null foreground clears the overlay; resultUri brings the original back.
        binding.beforeAfterView.setForegroundImageURI(isCompare ? resultUri : null);
    }
}
