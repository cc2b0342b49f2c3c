/*
 * Runs a duplicate-file scan in the background, lists the found groups in a grid with a header row
 * per group, and lets the user delete a whole group, the selected copies or everything.
 * DuplicateScanTask reports to ScanResultHandler. Found groups are buffered in pendingGroups and
 * merged into groupedFiles by updateResults, which runs at most every five seconds during the
 * scan, with one final merge when the finish message arrives. Each merge rebuilds listItems from
 * scratch, camera groups first, and hands it to DuplicatesAdapter. Group and selected deletes are
 * refused while the scan runs, and deletions made on the detail screen return through
 * deleteLauncher.
 */
package com.km.recoverphotos;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import adapters.DuplicatesAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.km.inapppurchase.PurchaseHelper;

import core.FileCategory;

import databinding.ActivityDuplicateScanBinding;

import duplicates.DuplicateActionListener;
import duplicates.DuplicateScanTask;

import helpers.BannerAdHelper;
import helpers.InterstitialAdHelper;

import items.DuplicateFileItem;
import items.DuplicateGroupHeader;
import items.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class DuplicateScanActivity extends AppCompatActivity implements DuplicateActionListener {

    private ActivityDuplicateScanBinding binding;
    /**
     * Null before the scan starts and after cancelScan; isScanRunning treats null as not running.
     */
    private DuplicateScanTask scanTask = null;
    private DuplicatesAdapter adapter;
    private ScanResultHandler scanHandler;
    /**
     * Groups received since the last merge, keyed by group key; updateResults empties it each time
     * it runs.
     */
    private HashMap<String, List<String>> pendingGroups = new HashMap<>();
    /**
     * The flat list of headers and file items shown by the adapter. The same object is reused and
     * cleared on every rebuild.
     */
    private List<ListItem> listItems;

    /**
     * -1 means no merge has happened yet, so the first group found is merged at once: any current
     * time minus -1 is well over 5000.
     */
    private long lastUpdateTime = -1;
    /**
     * Every group merged so far. A key seen again has its old path list refilled in place rather
     * than replaced.
     */
    private HashMap<String, List<String>> groupedFiles;
    private VideoView videoView;

    /**
     * The detail screen returns the items to remove and their group key. They are removed only
     * when that screen reports enableDelete and includes a "data" extra.
     */
    ActivityResultLauncher<Intent> deleteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData().getBooleanExtra("enableDelete", false) && result.getData()
                        .hasExtra("data")) {


                    ArrayList<DuplicateFileItem> files = (ArrayList<DuplicateFileItem>) result.getData().getSerializableExtra("data");
                    String groupName = result.getData().getStringExtra("group_position");
                    adapter.removeFiles(files, groupName);
                }
            }
        }
    });

    /**
     * Appends one header per group, then one item per path, in map order, so the caller sets group
     * order through the LinkedHashMap it passes. A group with a null or empty path list still gets
     * its header. Example: paths [a, b, c] give the header, then a unselected, b and c selected.
     */
    private void addGroups(LinkedHashMap<String, List<String>> groups) {
        DuplicateFileItem item;
        for (String key : groups.keySet()) {
            DuplicateGroupHeader header = new DuplicateGroupHeader();
            header.setKey(key);
            listItems.add(header);
            List<String> paths = groups.get(key);
            if (paths == null || paths.isEmpty()) {
                continue;
            }
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                item = new DuplicateFileItem();
                item.setPath(path);
                item.setCategory(getFileCategory(new File(item.getPath())));
                // Every copy after the first one in a group is preselected
                item.setSelected(i > 0);
                item.setGroupKey(header.getKey());
                listItems.add(item);
            }
        }
    }

    /**
     * Classifies by file-name suffix. endsWith is case sensitive, so a name such as photo.JPG
     * falls through to OTHERS.
     */
    private FileCategory getFileCategory(File file) {
        if (file.getName().endsWith(".jpg")
                || file.getName().endsWith(".jpeg")
                || file.getName().endsWith(".png")
                || file.getName().endsWith(".gif")) {
            return FileCategory.IMAGE;
        } else if (file.getName().endsWith(".mp4")
                || file.getName().endsWith(".3gp")
                || file.getName().endsWith(".webm")
                || file.getName().endsWith(".mkv")) {
            return FileCategory.VIDEO;
        } else if (file.getName().endsWith(".mp3") ||
                file.getName().endsWith(".ogg") ||
                file.getName().endsWith(".wav") ||
                file.getName().endsWith(".m4a")) {
            return FileCategory.MUSIC;
        } else if (file.getName().endsWith(".pdf")
                || file.getName().endsWith(".docx")
                || file.getName().endsWith(".doc")
                || file.getName().endsWith(".xlsx")
                || file.getName().endsWith(".ppt")
                || file.getName().endsWith(".pptx")
                || file.getName().endsWith(".xls")
                || file.getName().endsWith(".txt")) {
            return FileCategory.DOCUMENTS;
        } else if (file.getName().endsWith(".zip") ||
                file.getName().endsWith(".tar") ||
                file.getName().endsWith(".rar") ||
                file.getName().endsWith(".iso") ||
                file.getName().endsWith(".gzip")) {
            return FileCategory.ARCHIVE;
        }
        return FileCategory.OTHERS;
    }

    /**
     * A task counts as running while it is pending or running; once it finishes, or cancelScan
     * nulls the field, deletes are allowed again.
     */
    private boolean isScanRunning() {
        return scanTask != null && (scanTask.getStatus() == AsyncTask.Status.PENDING || scanTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    private void updateResults() {

        // The same list object is cleared rather than replaced, so the adapter gets back the list
        // it already holds, now rebuilt.
        if (listItems == null) {
            listItems = new ArrayList<>();
        } else {
            listItems.clear();
        }
        if (groupedFiles == null) {
            groupedFiles = new HashMap<>();
        }
        // Merges the buffer into groupedFiles. A known key keeps its list object, which is cleared
        // and refilled; a new key takes the buffered list; null lists are skipped.
        for (String key : pendingGroups.keySet()) {
            List<String> fileList = pendingGroups.get(key);
            if (fileList == null) {
                continue;
            } else if (groupedFiles.containsKey(key)) {
                List<String> oldValues = groupedFiles.get(key);
                if (oldValues != null) {
                    oldValues.clear();
                    oldValues.addAll(fileList);
                } else {
                    groupedFiles.put(key, fileList);
                }
            } else {
                groupedFiles.put(key, pendingGroups.get(key));
            }
        }



        // Groups containing camera files are listed first; within a group camera files come first
        LinkedHashMap<String, List<String>> cameraGroups = new LinkedHashMap<>();
        LinkedHashMap<String, List<String>> nonCameraGroups = new LinkedHashMap<>();

        Iterator<String> iterator = groupedFiles.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // A copy, so moving the camera paths out below leaves the stored group unchanged.
            List<String> paths = new ArrayList<>(groupedFiles.get(key));
            List<String> cameraPaths = new ArrayList<>();
            boolean isCamera = false;
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                // A path counts as a camera file when it contains "dcim" or "camera" in any case.
                // One such path marks the whole group as a camera group.
                if (path.toLowerCase().contains("dcim") || path.toLowerCase().contains("camera")) {
                    cameraPaths.add(path);
                    isCamera = true;
                }
            }
            if (cameraPaths.size() > 0) {
                // Both sorts order by last-modified time, oldest first, and camera files go before
                // the rest. Example: camera files modified at 200 and 100 and another file at 50
                // end up as 100, 200, 50, so the oldest camera file leads and stays unselected in
                // addGroups.
                Collections.sort(cameraPaths, DuplicateScanActivity::compareCameraFiles);
            }
            // removeAll drops every equal string, so the camera paths are moved to the front
            // rather than repeated when appended.
            paths.removeAll(cameraPaths);
            if (paths.size() > 0) {
                Collections.sort(paths, DuplicateScanActivity::compareOtherFiles);
            }
            cameraPaths.addAll(paths);

            if (isCamera) {
                cameraGroups.put(key, cameraPaths);
            } else {
                nonCameraGroups.put(key, cameraPaths);
            }
        }
        // The buffer is cleared only after every key has been merged. Groups arriving later wait
        // for the next call.
        pendingGroups.clear();
        addGroups(cameraGroups);
        addGroups(nonCameraGroups);

        // Only the first rebuild while the scanning layout is visible switches to the completed
        // layout and, for non-purchasers, loads a banner; later calls skip this block.
        if (binding.layoutScanning.getVisibility() == View.VISIBLE) {
            binding.tvStatus.setText(getString(R.string.scanning_completed));
            binding.layoutScanning.setVisibility(View.GONE);
            binding.layoutCompleted.setVisibility(View.VISIBLE);
            if (!PurchaseHelper.isPurchased(this)) {
                binding.adContainer.setVisibility(View.VISIBLE);
                BannerAdHelper.loadBanner(binding.adContainer, this);
            } else {
                binding.adContainer.setVisibility(View.GONE);
            }
        }

        adapter.setItems(listItems);
    }

    /**
     * Ascending by File.lastModified; a file that no longer exists reports 0 and so sorts first.
     */
    private static int compareCameraFiles(String pathA, String pathB) {
        File fileA = new File(pathA);
        File fileB = new File(pathB);

        return Long.compare(fileA.lastModified(), fileB.lastModified());
    }

    private static int compareOtherFiles(String pathA, String pathB) {
        File fileA = new File(pathA);
        File fileB = new File(pathB);

        return Long.compare(fileA.lastModified(), fileB.lastModified());
    }

    /**
     * Confirmation before deleting every listed file; Html.fromHtml lets the message string carry
     * markup.
     */
    private void showDeleteAllConfirm() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(getString(R.string.delete_file))
                .setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete)))
                .setPositiveButton(getString(R.string.yes), this::onDeleteAllConfirmed)
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Yes cancels the scan, may show an interstitial to non-purchasers, then closes the screen; No
     * leaves the scan running.
     */
    private void showStopScanDialog() {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(getString(R.string.stop_scan))
                .setMessage(getString(R.string.are_you_sure_you_want_to_stop_scanning))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelScan();
                        if (!PurchaseHelper.isPurchased(getBaseContext())) {
                            if (InterstitialAdHelper.isReady(getApplication())) {
                                InterstitialAdHelper.show(DuplicateScanActivity.this);
                            }
                        }
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Refused with a toast while the scan is running. Otherwise the confirmed group key is passed
     * to the adapter's deleteGroup.
     */
    private void showDeleteGroupDialog(String groupName) {
        if (isScanRunning()) {
            Toast.makeText(this, getString(R.string.please_wait_until_processing), Toast.LENGTH_SHORT).show();
            return;
        }
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.delete_file))
                .setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete)))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> onDeleteGroupConfirmed(groupName, dialog, which))
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Same scan check as for groups; a confirmed delete removes the selected items and disables
     * the button.
     */
    private void showDeleteSelectedDialog() {
        if (isScanRunning()) {
            Toast.makeText(this, getString(R.string.please_wait_until_processing), Toast.LENGTH_SHORT).show();
            return;
        }
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(getString(R.string.delete_file))
                .setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete)))
                .setPositiveButton(getString(R.string.yes), this::onDeleteSelectedConfirmed)
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * cancel(true) may interrupt the task's thread. Nulling the field makes isScanRunning report
     * false right away.
     */
    private void cancelScan() {
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    /**
     * Each scan gets a fresh handler, and onDestroy removes that handler's queued messages.
     */
    void startScan() {
        scanHandler = new ScanResultHandler();
        scanTask = new DuplicateScanTask(this, scanHandler);
        scanTask.execute();
    }

    /**
     * The button is disabled because nothing stays selected after the deletion.
     */
    public void deleteSelectedItems() {
        adapter.deleteSelected();
        binding.btnDeleteSelected.setEnabled(false);
    }

    /**
     * During a scan, back asks whether to stop instead of leaving. Otherwise an interstitial may
     * show before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (isScanRunning()) {
            showStopScanDialog();
        } else {
            if (!PurchaseHelper.isPurchased(getBaseContext())) {
                if (InterstitialAdHelper.isReady(getApplication())) {
                    InterstitialAdHelper.show(this);
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDuplicateScanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        videoView = (VideoView) findViewById(R.id.videoView);
        // Plays an animation bundled in raw resources, set to loop once the player is prepared.
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.scan_deplicates;
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.start();
        videoView.setOnPreparedListener(DuplicateScanActivity::loopVideo);

        binding.btnBackground.setOnClickListener(this::onMoveToBackClicked);
        // The send-to-background button is hidden on Android 10 (Q) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.btnBackground.setVisibility(View.GONE);
        }
        // The scan starts before the adapter exists. The handler runs on this main thread, so its
        // messages are handled only after onCreate returns, by which time the adapter is set.
        startScan();
        adapter = new DuplicatesAdapter(this, this);
        binding.rvDuplicates.setAdapter(adapter);
        binding.btnDeleteSelected.setOnClickListener(this::onDeleteSelectedClicked);
        binding.btnDeleteAll.setOnClickListener(this::onDeleteAllClicked);
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        // The column count comes from an integer resource; the lookup below decides how many
        // columns each row takes.
        GridLayoutManager manager = new GridLayoutManager(this, getResources().getInteger(R.integer.span_count_library_recycler));
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Group headers span the full row
                if (adapter.getItemViewType(i) == ListItem.TYPE_HEADER) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        binding.rvDuplicates.setLayoutManager(manager);
        if (!PurchaseHelper.isPurchased(this)) {
            if (InterstitialAdHelper.isReady(getApplication())) {
                InterstitialAdHelper.show(this);
            }
        }
    }

    private static void loopVideo(MediaPlayer mp) {
        mp.setLooping(true);
    }

    private void onMoveToBackClicked(View view) {
        moveToBackground();
    }

    @Override
    protected void onPause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The animation resumes only while the scanning layout is shown. A purchase made while
        // away hides the ad container.
        if (videoView != null) {
            if (binding.layoutScanning.getVisibility() == View.VISIBLE) {
                videoView.start();
            }
        }
        if (PurchaseHelper.isPurchased(getBaseContext())) {
            binding.adContainer.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A recreated screen starts its own scan, so this one's is cancelled with its messages.
        cancelScan();
        // Pending messages are dropped so that no handleMessage runs against the destroyed screen.
        scanHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created on the main thread in startScan, so its messages are handled there and views can be
     * updated directly.
     */
    class ScanResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 2020: progress text, 3030: scan finished, 2021: a duplicate group was found
            if (2020 == msg.what) {
                // The task's static duplicateCount is used both to pick the plural form and as the
                // number shown.
                String status = msg.obj.toString();
                binding.tvDuplicateCount.setText(getResources().
                        getQuantityString(R.plurals.duplicate_found,
                                DuplicateScanTask.duplicateCount, DuplicateScanTask.duplicateCount));
                binding.tvStatus.setText(status);
            } else if (msg.what == 3030) {
                // Groups still held back by the throttle are merged one last time. With no items
                // at all, a toast shows and the screen closes. Otherwise the scanning views give
                // way to the delete buttons, and delete-selected appears only when something is
                // selected.
                if (!pendingGroups.isEmpty()) {
                    updateResults();
                }
                if (listItems != null && listItems.size() > 0) {
                    binding.layoutScanInfo.setVisibility(View.GONE);
                    binding.btnDeleteAll.setVisibility(View.VISIBLE);
                    binding.btnDeleteSelected.setVisibility(adapter.hasSelection() ? View.VISIBLE : View.GONE);
                    binding.layoutScanning.setVisibility(View.GONE);
                } else {
                    Toast.makeText(DuplicateScanActivity.this,
                            getString(R.string.no_duplicate_images_found), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (2021 == msg.what) {
                DuplicateScanTask.DuplicateGroup group = (DuplicateScanTask.DuplicateGroup) msg.obj;
                // Copied into a mutable list, since a later merge may clear and refill it in
                // place. A key repeated before the next merge replaces the earlier buffered paths.
                pendingGroups.put(group.key, new ArrayList<>(Arrays.asList(group.paths)));
                // The list is refreshed at most every five seconds while scanning
                long mills = System.currentTimeMillis();
                // Example: with lastUpdateTime at 10000, a group arriving at 13000 is only
                // buffered, and the next one at 15000 or later triggers a merge.
                if ((mills - lastUpdateTime) >= 5000) {
                    lastUpdateTime = mills;
                    updateResults();
                }
            }
        }
    }

    private void onDeleteAllClicked(View view) {
        showDeleteAllConfirm();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        deleteAllFiles();
    }

    private void onDeleteGroupConfirmed(String groupName, DialogInterface dialog, int which) {
        adapter.deleteGroup(groupName);
    }

    private void onDeleteSelectedConfirmed(DialogInterface dialog, int which) {
        deleteSelectedItems();
    }

    private void onDeleteSelectedClicked(View view) {
        showDeleteSelectedDialog();
    }

    @Override
    public void onDeleteGroup(String groupName) {
        showDeleteGroupDialog(groupName);
    }

    @Override
    public void onOpenGroup(ArrayList<DuplicateFileItem> files, String groupName) {
        Intent intent = new Intent(this, ImageDetailActivity.class);
        intent.putExtra("data", files);
        intent.putExtra("group_position", groupName);
        intent.putExtra("enableDelete", !isScanRunning());
        deleteLauncher.launch(intent);
    }

    public void deleteAllFiles() {
        adapter.deleteAll();
    }

    /**
     * moveTaskToBack(true) sends the whole task to the background whether or not this is its root
     * activity. The activity stays alive, so its scan keeps running.
     */
    public void moveToBackground() {
        moveTaskToBack(true);
    }
}
