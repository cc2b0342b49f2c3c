/*
 * Shows the vault's folders in a horizontal row and the current folder's files in a three-column
 * grid. User actions go to a VaultPresenter, which does the loading, importing and folder work and
 * calls back through VaultView methods such as showFolders, showFiles, showProgress and
 * onFilesDone. FileAdapter reports taps through onItemSelected and onRefreshRequest. Imports start
 * from the add menu or the import button and use one shared launcher for both the document picker
 * and the camera. They end in onPickResult, which passes each Uri to the presenter. currentFolder
 * is set once in onCreate, and every load and import in this file uses it.
 */
package com.km.vault.ui.dashbordPage;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.km.inapppurchase.PurchaseHelper;
import com.km.recoverphotos.R;
import com.km.vault.ui.folderPage.ActivityFolderView;
import com.km.vault.ui.manageFoldersPage.ManageFolderActivity;
import com.km.vault.ui.managePage.ManageFileActivity;
import com.km.vault.ui.previewPage.FullImageActivity;
import com.km.vault.ui.settingsPage.VaultSettingActivity;

import databinding.ActivityVaultBinding;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import adapter.FileAdapter;
import adapter.FolderAdapter;

import ads.AdsHelper;

import cache.ThumbnailCache;

import dialogs.DialogHelper;

import menu.BottomMenu;

import dashboard.VaultPresenter;
import dashboard.VaultPresenterImpl;
import dashboard.VaultView;

import utils.AppStorage;
import utils.AppSession;
import util.FileStorage;
import pin.PinStorage;

public class VaultActivity extends AppCompatActivity implements View.OnClickListener, VaultView, FileAdapter.Listener {
    
    private ActivityVaultBinding binding;
    private FolderAdapter folderAdapter;
    private FileAdapter fileAdapter;
    private ProgressDialog progressDialog;
    private ArrayList<String> selectedPaths;
    String currentFolder;
    /**
     * Created in onCreate and cleared in onDestroy.
     */
    private ThumbnailCache thumbnailCache = null;
    private int requestCode = 1001;
    private final String[] permissions = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Target file of the last camera launch; onPickResult imports it whenever it exists, so the
     * add button resets it to null before showing the add menu.
     */
    private File cameraFile;
    VaultPresenter presenter;
    /**
     * Set before the add menu starts the picker or camera, so onResume skips reloading while that
     * screen is away. onPickResult clears it on any result, so a cancel does not stop later reloads.
     */
    private boolean pickingFromExternal = false;

    /**
     * Creates the target file first and passes its content Uri as EXTRA_OUTPUT, so the photo is
     * written into cameraFile and onPickResult finds it there rather than in the result. If
     * createImageFile throws, cameraFile keeps its prior value, and the camera starts only when
     * that value is non-null.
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
            // The authority must match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "com.km.recoverphotos.fileprovider",
                    cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            pickerLauncher.launch(intent);
        }
    }
    
    /**
     * Opens the system document picker for any MIME type and local files only, with multiple
     * selection allowed, so several picks come back as ClipData.
     */
    private void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, true);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        pickerLauncher.launch(intent);
    }
    
    /**
     * A single pick arrives through getData and is imported alone before returning. A multiple
     * pick arrives as ClipData, and each item is imported into currentFolder in order. Results
     * other than RESULT_OK import nothing.
     */
    private void onPickResult(ActivityResult activityResult) {
        pickingFromExternal = false;
        if (activityResult.getResultCode() == Activity
                .RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                if (data.getClipData() == null) {
                    Uri u = data.getData();
                    // A null Uri with no ClipData is what a camera writing to EXTRA_OUTPUT can
                    // return, so the captured file's Uri is used instead when the file exists.
                    if (u == null) {
                        if(cameraFile != null && cameraFile.exists()){
                            Log.e("Vault", "onActivityResult: "+ cameraFile.getAbsolutePath());
                            u = FileProvider.getUriForFile(this,
                                    "com.km.recoverphotos.fileprovider",
                                    cameraFile);
                        }
                    }
                    presenter.importFile(this, u, "", currentFolder);
                    return;
                } else {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        presenter.importFile(this, uri, "", currentFolder);
                    }
                }
            }
            // Reached when the result intent is null, which the camera can return, or after a
            // ClipData batch; a camera file that still exists is then imported too.
            if(cameraFile != null && cameraFile.exists()){
                Log.e("Vault", "onActivityResult: "+ cameraFile.getAbsolutePath());
                Uri u = FileProvider.getUriForFile(this,
                        "com.km.recoverphotos.fileprovider",
                        cameraFile);
                presenter.importFile(this, u, "", currentFolder);
            }
            
        }
    }
    
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. The one launcher serves both picker and camera, so onPickResult tells
     * them apart only from the result's contents.
     */
    private ActivityResultLauncher<Intent> pickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickResult);
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind a status bar made transparent on the next line.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        Log.e("CACHE", "onCreate: "+getCacheDir() );
        binding = ActivityVaultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        presenter = new VaultPresenterImpl();
        presenter.attachView(this);
        // AppStorage.rootDir is a static shared value, set here from app-specific external storage
        // before the presenter's root path is read below.
        AppStorage.rootDir = getExternalFilesDir(null).getAbsolutePath();
        thumbnailCache = new ThumbnailCache(this);
        // Records in the shared session when the vault became active.
        AppSession.lastActiveTime = System.currentTimeMillis();
        
        selectedPaths = new ArrayList<>();
        LinearLayoutManager folderLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        GridLayoutManager fileLayoutManager = new GridLayoutManager(this, 3);
        binding.fileList.setLayoutManager(fileLayoutManager);
        binding.folderList.setLayoutManager(folderLayoutManager);
        
        binding.addButton.setOnClickListener(this);
        binding.settingsButton.setOnClickListener(this);
        binding.manageFilesButton.setOnClickListener(this);
        binding.manageFoldersButton.setOnClickListener(this);
        binding.importButton.setOnClickListener(this::onImportClick);
        binding.exitButton.setOnClickListener(this::onExitClick);
        currentFolder = presenter.getRootPath();
        Log.e("PATH", "onCreate: "+currentFolder );
        // The ad is shown only to users without a purchase and only when AdsHelper allows it; the
        // exit button and back press use the same gate.
        if(!PurchaseHelper.isPurchased(getBaseContext())
                && AdsHelper.shouldShowAd(getApplication())){
            AdsHelper.showAd(this);
        }
        
    }
    
    private void onImportClick(View view) {
        launchFilePicker();
    }
    
    private void onExitClick(View view) {
        if(!PurchaseHelper.isPurchased(getBaseContext())
                && AdsHelper.shouldShowAd(getApplication())){
            AdsHelper.showAd(this);
        }
        // finish is called straight after the ad is requested.
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if(thumbnailCache != null)
            thumbnailCache.clear();
    }
    
    @Override
    protected void onPause() {
        
        // onPause and onRestart only log and defer to the superclass.
        Log.e("RV", "onPause");
        super.onPause();
        
    }
    
    @Override
    protected void onRestart() {
        
        Log.e("RV", "onRestart");
        super.onRestart();
        
    }
    
    
    @Override
    protected void onResume() {
        // Reloading on each resume brings in changes made by the settings, manage and folder
        // screens started from here.
        super.onResume();
        // Activity results arrive before onResume, so a pick, even a cancelled one, has already
        // cleared the flag and both lists reload here.
        if(!pickingFromExternal) {
            presenter.loadFolders(this, currentFolder);
            presenter.loadFiles(currentFolder);
        }
    }
    
    private void onMenuItemSelected(BottomMenu menu, String item) {
        Log.e(BottomMenu.class.getSimpleName(), "MENU CLICKED:"+item);
        menu.dismissSheet();
        // Menu items are plain strings. Comparing from the literal side tolerates a null item, and
        // an unknown item only dismisses the sheet.
        if("NEWFILE".equals(item)){
            DialogHelper.showInputDialog(this, getResources().getString(R.string.label_create_new_folder), "",
                    getResources().getString(R.string.label_create), getResources().getString(R.string.label_cancel),
                    R.color.button_color, R.color.button_color, true, new DialogHelper.Listener() {
                        @Override
                        public void onConfirm(String folder) {
                            // The presenter creates the folder. Its path (current folder,
                            // separator, then name, so A and B give A/B) is also registered in
                            // PinStorage.
                            presenter.createFolder(currentFolder, folder);
                            PinStorage.addFolder(VaultActivity.this, currentFolder
                                    .concat(File.separator)
                                    .concat(folder));
                        }
                        
                        @Override
                        public void onCancel() {
                        
                        }
                    });
            
        }else if("IMPORTFILE".equals(item)){
            pickingFromExternal = true;
            launchFilePicker();
        }else if("CAMERA".equals(item)){
            pickingFromExternal = true;
            launchCamera();
        }
    }
    
    private void showAddMenu() {
        BottomMenu menu = BottomMenu.newInstance();
        
        // The listener captures the menu so the handler can dismiss the sheet the choice came
        // from.
        menu.setOnMenuSelected((item)-> {
            onMenuItemSelected(menu, item);
        });
        menu.show(getSupportFragmentManager(), BottomMenu.TAG);
    }
    
    @Override
    public void onClick(View view) {
        if(view == binding.addButton){
            // Cleared so that onPickResult's fallback does not import an earlier capture again.
            cameraFile = null;
            showAddMenu();
        } else if(view == binding.settingsButton){
            Intent intent = new Intent(this, VaultSettingActivity.class);
            startActivity(intent);
        } else if(view == binding.manageFilesButton){
            Intent intent = new Intent();
            intent.setClass(this, ManageFileActivity.class);
            // The manage screens receive the current folder under the folder extra.
            intent.putExtra("folder", currentFolder);
            startActivity(intent);
        } else if(view == binding.manageFoldersButton){
            Intent intent = new Intent();
            intent.setClass(this, ManageFolderActivity.class);
            intent.putExtra("folder", currentFolder);
            startActivity(intent);
        }
    }
    
    @Override
    public void showFolders(List<File> folders) {
        // A new adapter is built on each call. The click handler indexes into the list passed in,
        // so positions refer to that list.
        folderAdapter = new FolderAdapter(folders, new FolderAdapter.Listener() {
            @Override
            public void onFolderClick(int position) {
                Intent intent = new Intent(VaultActivity.this, ActivityFolderView.class);
                intent.putExtra("folder", folders.get(position).getAbsolutePath());
                startActivity(intent);
            }
            
            @Override
            public void onFolderLongClick(File file) {
                // A long press opens the presenter's options for that folder.
                presenter.showFolderOptions(VaultActivity.this, getSupportFragmentManager(), file);
            }
        });
        binding.folderList.setHasFixedSize(true);
        binding.folderList.setAdapter(folderAdapter);
    }
    
    @Override
    public void showFiles(List<File> files) {
        // A null or empty list hides the grid, shows the empty view and returns before the adapter
        // is replaced, so the previous adapter stays attached but hidden.
        if(files == null || files.size() == 0){
            binding.fileContent.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
            return;
        }else {
            binding.fileContent.setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);
        }
        fileAdapter = new FileAdapter(this, files, this);
        binding.fileList.setHasFixedSize(true);
        binding.fileList.setAdapter(fileAdapter);
        fileAdapter.notifyDataChanged();
    }
    
    
    
    @Override
    public void onFilesDone() {
        // Runs when the presenter finishes a file operation; it hides progress and reloads only
        // the files, not the folders.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        presenter.loadFiles(currentFolder);
    }
    
    @Override
    public void openImage(String imagePath) {
        Intent intent = new Intent();
        intent.setClass(this, FullImageActivity.class);
        intent.putExtra("url", imagePath); // Passing the image path
        intent.putExtra("position", 0); // Passing the position as 0
        startActivity(intent);
    }
    
    @Override
    public void showProgress() {
        // One dialog is reused. The first call creates it indeterminate and not cancelable; later
        // calls re-show it only if it is hidden.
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
        // Reloads both lists, unlike onFilesDone and onRefreshRequest.
        presenter.loadFolders(this, currentFolder);
        presenter.loadFiles(currentFolder);
    }
    
    @Override
    public void onBackPressed() {
        if(!PurchaseHelper.isPurchased(getBaseContext())
                && AdsHelper.shouldShowAd(getApplication())){
            AdsHelper.showAd(this);
        }
        super.onBackPressed();
    }
    
    @Override
    public void onItemSelected(String path) {
        // FileAdapter reports the tapped path, and the presenter decides how to open it.
        presenter.openFile(this, getSupportFragmentManager(), new File(path));
    }
    
    @Override
    public void onRefreshRequest() {
        // Only the folder row reloads on this request.
        presenter.loadFolders(this, currentFolder);
    }
}
