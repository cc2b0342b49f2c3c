/*
 * Shows the files of one vault folder, whose path comes from the folder extra, and lets the user
 * add files from the document picker or camera. The add button opens a FolderMenu, and its choice
 * starts the picker or camera through one shared launcher. onPickResult passes each Uri to the
 * presenter's importFile. The presenter answers through FolderView callbacks such as showProgress,
 * onFilesDone and showFiles. Files reload on every resume, including the return from the picker or
 * camera.
 */
package com.km.vault.ui.folderPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.km.inapppurchase.PurchaseHelper;
import com.km.recoverphotos.R;
import com.km.vault.ui.previewPage.FullImageActivity;

import databinding.ActivityFolderViewBinding;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import adapter.FileAdapter;

import ads.AdsHelper;

import cache.ThumbnailCache;

import menu.BottomMenu;
import menu.FolderMenu;

import folder.FolderPresenter;
import folder.FolderPresenterImpl;
import folder.FolderView;

import util.FileStorage;

public class ActivityFolderView extends AppCompatActivity implements FolderView, FileAdapter.Listener {
    
    private ActivityFolderViewBinding binding;
    private FileAdapter fileAdapter;
    private ThumbnailCache thumbnailLoader;
    private ThumbnailCache thumbnailCache = null;
    private FolderPresenter presenter;
    private ProgressDialog progressDialog;
    private String folderPath;
    /**
     * Set by launchCamera. onPickResult imports it, if the file exists, when a result carries no
     * Uri or after a batch.
     */
    private File cameraFile;
    private ArrayList<String> selectedPaths;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        binding = ActivityFolderViewBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        // initViews runs in onCreate so presenter and folderPath exist before the first onResume
        // loads files.
        initViews();
        binding.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu();
            }
        });
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button uses the same ad gate as the system back press, then finishes.
                if(!PurchaseHelper.isPurchased(getBaseContext())
                        && AdsHelper.shouldShowAd(getApplication())){
                    AdsHelper.showAd(ActivityFolderView.this);
                }
                finish();
            }
        });
        // On entry the ad is shown only to users without a purchase and only when AdsHelper allows
        // it.
        if(!PurchaseHelper.isPurchased(getBaseContext())
                && AdsHelper.shouldShowAd(getApplication())){
            AdsHelper.showAd(this);
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // There is no skip flag here, so files also reload when the picker or camera returns,
        // alongside the import.
        presenter.loadFiles(folderPath);
    }
    
    private void initViews() {
        
        thumbnailCache = new ThumbnailCache(this);
        selectedPaths = new ArrayList<>();
        thumbnailLoader = new ThumbnailCache(getBaseContext(), 0, 150, 150);
        presenter = new FolderPresenterImpl();
        presenter.attachView(this);
        // The starting intent must carry the folder extra, as the dashboard's folder click does;
        // with no extras at all, getExtras returns null and this line throws.
        folderPath = getIntent().getExtras().getString("folder");
        // The title is the last path segment, so a path ending in /Trips shows Trips.
        binding.title.setText(new File(folderPath).getName());
        // This empty adapter is only held in the field until showFiles replaces it.
        fileAdapter = new FileAdapter(this, new ArrayList<>(), this);
    }
    
    
    /**
     * Uses the same routing as the dashboard. A single Uri is imported alone and returns, and
     * ClipData items are imported one by one. A null Uri or null intent falls back to the camera
     * file if it exists. Every import goes into folderPath, and non-OK results import nothing.
     */
    private void onPickResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity
                .RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                if (data.getClipData() == null) {
                    Uri u = data.getData();
                    if (u == null) {
                        if(cameraFile != null && cameraFile.exists()){
                            Log.e("Vault", "onActivityResult: "+ cameraFile.getAbsolutePath());
                            u = FileProvider.getUriForFile(this,
                                    "com.km.recoverphotos.fileprovider",
                                    cameraFile);
                        }
                    }
                    presenter.importFile(this, u, "", folderPath);
                    return;
                } else {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        presenter.importFile(this, uri, "", folderPath);
                    }
                }
            }
            if(cameraFile != null && cameraFile.exists()){
                Log.e("Vault", "onActivityResult: "+ cameraFile.getAbsolutePath());
                Uri u = FileProvider.getUriForFile(this,
                        "com.km.recoverphotos.fileprovider",
                        cameraFile);
                presenter.importFile(this, u, "", folderPath);
            }
        }
    }
    
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity starts; picker and camera share it.
     */
    private ActivityResultLauncher<Intent> pickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickResult);
    
    /**
     * Writes the photo into a newly created cameraFile through EXTRA_OUTPUT. If creation throws,
     * the previous cameraFile value decides whether the camera starts.
     */
    private void launchCamera() {
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraFile = FileStorage.createImageFile(this);
        } catch (IOException ex) {
            Log.i("Vault", "IOException");
        }
        // Continue only if the File was successfully created
        if (cameraFile != null) {
            // The authority must match the manifest's FileProvider, or getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "com.km.recoverphotos.fileprovider",
                    cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            pickerLauncher.launch(intent);
        }
    }
    
    /**
     * Document picker for any type and local files only; multiple picks come back as ClipData.
     */
    private void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, true);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        pickerLauncher.launch(intent);
    }
    
    private void onMenuItemSelected(FolderMenu menu, String item) {
        Log.e(BottomMenu.class.getSimpleName(), "MENU CLICKED:"+item);
        menu.dismissSheet();
        // equals is called on item, so the menu must not deliver null. Any other string only
        // dismisses the sheet.
        if(item.equals("IMPORTFILE")){
            launchFilePicker();
        }else if(item.equals("CAMERA")){
            launchCamera();
        }
    }
    
    private void showAddMenu() {
        FolderMenu menu = FolderMenu.newInstance();
        
        menu.setOnMenuSelected((item)-> {
            onMenuItemSelected(menu, item);
        });
        // The FolderMenu is shown under BottomMenu's tag.
        menu.show(getSupportFragmentManager(), BottomMenu.TAG);
    }
    
    
    @Override
    public void showFiles(List<File> files) {
        // Each call builds a new adapter. An empty list simply shows no items, since this screen
        // has no separate empty view.
        fileAdapter = new FileAdapter(this,files, this);
        
        binding.fileList.setAdapter(fileAdapter);
    }
    
    
    @Override
    public void onFilesDone() {
        // Hides progress after a file operation and reloads this folder.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        presenter.loadFiles(folderPath);
    }
    
    @Override
    public void openImage(String imagePath) {
        //Below code will start new activity to see the images in full screen.
        Intent intent = new Intent();
        intent.setClass(this, FullImageActivity.class);
        intent.putExtra("url", imagePath); // Passing the image path
        intent.putExtra("position", 0); // Passing the position as 0
        startActivity(intent);
    }
    
    @Override
    public void showProgress() {
        // One dialog is reused. It is created indeterminate and not cancelable on the first call,
        // and re-shown later only if hidden.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.title_moving_photos),
                    getString(R.string.message_moving_photos), true);
            progressDialog.setCancelable(false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    
    @Override
    public void refresh() {
        // Only files reload, since this screen has no folder list.
        presenter.loadFiles(folderPath);
    }
    
    @Override
    public void onBackPressed() {
        // Same ad gate as the back button.
        if(!PurchaseHelper.isPurchased(getBaseContext())
                && AdsHelper.shouldShowAd(getApplication())){
            AdsHelper.showAd(this);
        }
        super.onBackPressed();
    }
    
    @Override
    public void onItemSelected(String path) {
        // The tapped path goes to the presenter, which chooses how to open it.
        presenter.openFile(this, getSupportFragmentManager(), new File(path));
    }
}
