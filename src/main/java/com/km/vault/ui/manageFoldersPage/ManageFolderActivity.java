/*
 * Shows the subfolders of the folder named by the "folder" intent extra as a list the user can
 * reorder by dragging and delete from. onCreate builds the presenter and an empty adapter, then
 * asks the presenter to load folders. showFolders, the view callback, swaps in an adapter over the
 * loaded list and attaches a drag helper to it. deleteFolder removes a folder on disk and from
 * that same list after confirmation. Leaving the screen stores each folder's index through
 * PinStorage, and an ad may show on open and on back when nothing is purchased and an ad is ready.
 */
package com.km.vault.ui.manageFoldersPage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.km.inapppurchase.PurchaseHelper;
import com.km.recoverphotos.R;

import databinding.ActivityManageFolderBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.FolderAdapter;
import adapters.FolderDragListener;
import adapters.FolderItemTouchCallback;

import ads.AdsHelper;

import dialogs.DialogHelper;

import managefolder.ManageFolderPresenter;
import managefolder.ManageFolderPresenterImpl;
import managefolder.ManageFolderView;

import utils.FileHelper;
import pin.PinStorage;

public class ManageFolderActivity extends AppCompatActivity implements ManageFolderView, FolderDragListener, FolderAdapter.Listener {

    private ActivityManageFolderBinding binding;
    private ManageFolderPresenter presenter;
    private FolderAdapter adapter;
    private String folderName;
    /**
     * Created in showFolders together with the adapter it drags; before that the adapter holds an
     * empty list, so startDrag has no row to act on.
     */
    ItemTouchHelper itemTouchHelper;
    private List<File> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar, which the next line makes transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        binding = ActivityManageFolderBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        initData();
        setListeners();
        presenter.loadFolders(this, folderName);
        // If loadFolders delivers showFolders before returning, adapter already holds the loaded
        // list and this sets the same adapter again; otherwise the empty placeholder is shown
        // until showFolders runs.
        binding.recyclerView.setAdapter(adapter);
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isAdReady(getApplication())) {
                AdsHelper.showAd(this);
            }
        }
    }

    private void setListeners() {
        binding.addButton.setOnClickListener(this::onAddFolderClick);
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        // Requires the launching intent to carry extras with a "folder" entry; the value is passed
        // as is to loadFolders.
        folderName = getIntent().getExtras().getString("folder");
        presenter = new ManageFolderPresenterImpl();
        presenter.attach(this);
        adapter = new FolderAdapter(new ArrayList<>(), this, this); // start empty
    }

    @Override
    public void showFolders(List<File> folders) {
        // deleteFolder removes rows from this list by position, so it must be the list the adapter
        // was built with.
        this.folders = folders;
        // A fresh adapter is built for each load instead of refilling the old one, so the touch
        // callback below is rebuilt around it as well.
        adapter = new FolderAdapter(folders, this, this);

        FolderItemTouchCallback touchHelperCallback = new FolderItemTouchCallback(adapter);

        itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);
        binding.recyclerView.setAdapter(adapter);
    }



    private void onAddFolderClick(View view) {
        presenter.addFolder(this);
    }



    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void deleteFolder(File file, int position) {
        DialogHelper.showDialog(
                this,
                getString(R.string.delete_folder),
                getString(R.string.label_are_you_sure_delete_folder),
                getString(R.string.delete),
                getString(R.string.text_cancel),
                R.color.button_color,
                R.color.button_color,
                true,
                new DialogHelper.Listener() {
                    @Override
                    public void onConfirm(String feedback) {
                        // The folder is removed on disk first, then its row is dropped at the
                        // position the adapter reported, keeping the list in step with the file
                        // system.
                        FileHelper.delete(file);
                        folders.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rebinds every remaining row after the removal animation is requested.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        if (adapter != null) {
            // Saves each folder's index in the adapter's current order, keyed by absolute path;
            // for example, after dragging into the order C, A, B the three paths are saved with 0,
            // 1 and 2.
            List<File> folders = adapter.getFolders();
            for (int i = 0; i < folders.size(); i++) {
                PinStorage.savePosition(this, folders.get(i).getAbsolutePath(), i);
            }
        }
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isAdReady(getApplication())) {
                AdsHelper.showAd(this);
            }
        }
        super.onBackPressed();
    }
}
