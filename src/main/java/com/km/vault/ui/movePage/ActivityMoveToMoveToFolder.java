/*
 * Lets the user pick the folder that the files passed under "file_path" are moved into. On create
 * it asks the presenter for the folders under the vault root, and showFolders lists them with the
 * root itself placed first. Picking a row calls moveFile once per path with that folder and closes
 * the screen, which sends the user back to the file list that reloads on resume. The "move here"
 * button is left to the presenter, and ads show on open and on back when nothing is purchased and
 * an ad is ready.
 */
package com.km.vault.ui.movePage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.km.inapppurchase.PurchaseHelper;

import databinding.ActivityMoveBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.FolderListAdapter;

import ads.AdsHelper;

import movefolder.MoveFolderPresenter;
import movefolder.MoveFolderPresenterImpl;
import movefolder.MoveFolderView;

import utils.AppStorage;

public class ActivityMoveToMoveToFolder extends AppCompatActivity implements MoveFolderView, FolderListAdapter.Listener {

    private ActivityMoveBinding binding;
    private FolderListAdapter adapter;
    private ArrayList<String> filePaths = new ArrayList<>();
    private MoveFolderPresenter presenter;
    private List<File> folders;

    /**
     * Vault root under AppStorage.rootDir; it is both the folder whose children are loaded and the
     * first entry offered as a destination.
     */
    String destinationPath = AppStorage.rootDir + "/.vault";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        binding = ActivityMoveBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        initData();
        setListeners();
        adapter = new FolderListAdapter(new ArrayList<>(), this);
        presenter.loadFolders(destinationPath);
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isAdReady(getApplication())) {
                AdsHelper.showAd(this);
            }
        }
    }

    private void setListeners() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.moveHereButton.setOnClickListener(this::onMoveHereClick);
    }

    private void initData() {
        presenter = new MoveFolderPresenterImpl();
        presenter.attach(this);
        // Paths of the files to move, in the order ManageFileActivity's move action collected
        // them.
        filePaths = getIntent().getExtras().getStringArrayList("file_path");
    }

    private void onBackClick(View view) {
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isAdReady(getApplication())) {
                AdsHelper.showAd(this);
            }
        }
        finish();
    }

    @Override
    public void moveFilesTo(File folder, int position) {
        // Each path goes to the presenter separately with the same destination folder; finishing
        // afterwards returns to the file screen, whose onResume reloads its list.
        for (String path : filePaths) {
            presenter.moveFile(getBaseContext(), path, folder);
        }
        finish();
    }

    @Override
    public void showFolders(List<File> folders) {
        this.folders = folders;

        File rootFolder = new File(destinationPath);
        // Puts the root at the front of the loaded list itself, so loaded folders [A, B] become
        // [root, A, B] and row 0 moves files into the vault root.
        folders.add(0, rootFolder);

        adapter = new FolderListAdapter(folders, this);
        binding.recyclerView.setAdapter(adapter);
    }

    private void onMoveHereClick(View view) {
        presenter.moveHere(this);
    }

    @Override
    public void onBackPressed() {
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isAdReady(getApplication())) {
                AdsHelper.showAd(this);
            }
        }
        super.onBackPressed();
    }
}
