/*
 * Shows the recovered files of one category in a three-column grid, and recovers either the user's
 * selection or a single previewed file. The list comes from the shared RecoveredFilesStore
 * singleton and is handed to RecoveredFilesAdapter. On back press it is written back to the store,
 * and the category is returned as the activity result. Recovery runs in RecoverFilesTask on the
 * thread pool with a request code, and the task is given RecoverResultHandler, which updates the
 * adapter and button and offers a move to the vault. While this screen is alive, a broadcast named
 * after the category reloads the list from the store.
 */
package com.km.recoverphotos;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.km.inapppurchase.PurchaseHelper;

import core.FileCategory;
import core.MoveToVaultTask;
import core.RecoverFilesTask;
import core.RecoveredFilesStore;

import databinding.ActivityAllRecoveredBinding;

import helpers.BannerAdHelper;
import helpers.InterstitialAdHelper;
import helpers.SnackbarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import recovered.RecoveredFile;
import recovered.RecoveredFilesAdapter;

public class AllRecoveredFilesActivity extends AppCompatActivity {


    private ActivityAllRecoveredBinding binding;
    private RecoveredFilesAdapter itemAdapter;
    private RecoverResultHandler resultHandler;
    /**
     * Taken from the store in onCreate; its first element fixes the category used for the title,
     * the broadcast action and the result.
     */
    private List<RecoveredFile> recoveredFiles;
    /**
     * Set from the preview result just before the single-file task starts, and read again by the
     * handler under code 4043 to mark that one item recovered.
     */
    private RecoveredFile selectedFile;

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. Only RESULT_OK with a "data" extra recovers the previewed
     * file, alone, under code 4043; a cancel or a missing extra does nothing.
     */
    private final ActivityResultLauncher<Intent> previewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        if (result.getData() != null && result.getData().hasExtra("data")) {
                            selectedFile = (RecoveredFile) result.getData().getSerializableExtra("data");
                            new RecoverFilesTask(AllRecoveredFilesActivity.this, Collections.singletonList(selectedFile), 4043, resultHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            });
    private FileCategory category;
    /**
     * Reloads from the store rather than from the intent, so whatever the scan has put into
     * RecoveredFilesStore replaces the adapter's items; the selected count and the button are then
     * recomputed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            itemAdapter.setItems(RecoveredFilesStore.getInstance().getFiles());
            updateRecoverButton();
        }
    };

    /**
     * Maps each category to its title string; a category with no case here falls back to the
     * "others" title.
     */
    private String getCategoryTitle(FileCategory categoryType) {
        switch (categoryType) {
            case OTHERS:
                return getString(R.string.others);
            case IMAGE:
                return getString(R.string.images);
            case VIDEO:
                return getString(R.string.videos);
            case DOCUMENTS:
                return getString(R.string.documents);
            case ARCHIVE:
                return getString(R.string.archive);
            case MUSIC:
                return getString(R.string.music);
        }
        return getString(R.string.others);
    }

    /**
     * Saves the adapter's current items back into the store before leaving, so the caller reads
     * the updated state. The category goes under "section" so the caller knows which section
     * changed.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        RecoveredFilesStore.getInstance().setFiles(itemAdapter.getItems());
        returnIntent.putExtra("section", category);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAllRecoveredBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // An empty or missing store means there is nothing to show. The early return keeps get(0)
        // below from running on an empty list.
        if (getIntent() != null) {
            recoveredFiles = RecoveredFilesStore.getInstance().getFiles();
            if (recoveredFiles == null || recoveredFiles.isEmpty()) {
                finish();
                return;
            }
        }
        resultHandler = new RecoverResultHandler();
        binding.rvFiles.setLayoutManager(new GridLayoutManager(this, 3));
        category = recoveredFiles.get(0).getCategory();


        itemAdapter = new RecoveredFilesAdapter(this, R.layout.grid_row_all_items);
        itemAdapter.setItems(recoveredFiles);
        updateRecoverButton();
        binding.toolbar.setTitle(getString(R.string.lbl_recover_placeholder, getCategoryTitle(category)));
        binding.rvFiles.setAdapter(itemAdapter);

        // Refreshes the list when the scan for this category publishes new results
        IntentFilter filter = new IntentFilter("com.km.recoverphotos.ScanActivity_" + category);
        // A failed registration is only logged; onDestroy unregisters with the same guard, so a
        // receiver that never registered does not crash there.
        try {
            registerReceiver(refreshReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        binding.btnRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverFiles(itemAdapter.getSelectedItems());
            }
        });

        // Only non-purchasers see ads: a banner is loaded, and an interstitial is shown if one is
        // already loaded. Purchasers get the ad container collapsed.
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            BannerAdHelper.loadBanner(binding.adContainer, this);
            if (InterstitialAdHelper.isReady(getApplication())) {
                InterstitialAdHelper.show(this);
            }
        } else {
            binding.adContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables the button only when at least one item is selected and puts the count in its label;
     * for example, 3 selected items fill the placeholder with 3, and 0 disables the button.
     */
    public void updateRecoverButton() {
        int count = itemAdapter.getSelectedCount();
        binding.btnRecover.setEnabled(count > 0);
        binding.btnRecover.setText(getString(R.string.placeholder_recover_selected, count));
    }

    /**
     * The file travels as a Serializable extra, and the screen's answer comes back through
     * previewLauncher.
     */
    public void openPreview(RecoveredFile file) {
        previewLauncher.launch(new Intent(this, ImagePreviewActivity.class).putExtra("data", file));
    }

    /**
     * Selected files are recovered under code 4041. An empty list is not rejected here; only the
     * disabled button prevents it.
     */
    public void recoverFiles(List<RecoveredFile> files) {
        new RecoverFilesTask(this, files, 4041, resultHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * Looper and may touch views. As an inner class it holds the activity, hence the suppressed
     * lint.
     */
    @SuppressLint("HandlerLeak")
    private class RecoverResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 4041: selected files recovered, 4043: previewed file recovered, 4040: recovery finished without vault option
            if (4041 == msg.what) {
                // msg.obj is treated as the list of recovered files. It is kept for the snackbar
                // action, which moves those files to the vault only if tapped.
                ArrayList files = (ArrayList) msg.obj;
                itemAdapter.onSelectedItemsRecovered();
                binding.btnRecover.setEnabled(false);
                binding.btnRecover.setText(getString(R.string.placeholder_recover_selected, 0));
                SnackbarHelper.show(binding.rootLayout, R.string.recovered_images_check_gallery, R.string.move_to_vault, () -> startMoveToVault(files));
            } else if (msg.what == 4043) {
                ArrayList files = (ArrayList) msg.obj;
                // Only the previewed file stored in selectedFile is marked, so that field must
                // still hold the file sent with code 4043.
                itemAdapter.onItemRecovered(selectedFile);
                binding.btnRecover.setEnabled(false);
                binding.btnRecover.setText(getString(R.string.placeholder_recover_selected, 0));
                SnackbarHelper.show(binding.rootLayout, R.string.recovered_images_check_gallery, R.string.move_to_vault, () -> startMoveToVault(files));
            } else if (msg.what == 4040) {
                // There is no vault action here: -1 is passed as the action text and doNothing as
                // the callback.
                itemAdapter.onAllItemsRecovered();
                SnackbarHelper.show(binding.rootLayout, R.string.recovered_images_check_gallery, -1, this::doNothing);
            }
        }

        private void doNothing() {

        }

        /**
         * This handler is passed to MoveToVaultTask, so any message that task sends comes back
         * through handleMessage.
         */
        private void startMoveToVault(ArrayList files) {
            new MoveToVaultTask(AllRecoveredFilesActivity.this, files, this).execute();
        }

    }


}
