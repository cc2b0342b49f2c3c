/*
 * Lists the files of the folder named by the "folder" intent extra and lets the user select rows
 * to move, delete, restore or share. Selection is kept as adapter row indices in
 * selectedPositions; every toggle pushes that list into the adapter and recolours the four action
 * buttons. The list is reloaded on each onResume, so it refreshes when the move screen closes.
 * Moving opens ActivityMoveToMoveToFolder with the selected paths, while delete, restore and share
 * hand the paths to the presenter. The presenter's callbacks drive the progress dialog, the reload
 * after a move and the selection reset, and ads show on open and on back for users who have not
 * purchased.
 */
package com.km.vault.ui.managePage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.km.inapppurchase.PurchaseHelper;
import com.km.recoverphotos.R;
import com.km.vault.ui.movePage.ActivityMoveToMoveToFolder;

import databinding.ActivityManageFileBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.FileAdapter;

import ads.AdsHelper;

import managefile.ManageFilePresenter;
import managefile.ManageFilePresenterImpl;
import managefile.ManageFileView;

public class ManageFileActivity extends AppCompatActivity implements ManageFileView, FileAdapter.Listener {

    private ActivityManageFileBinding binding;
    private FileAdapter adapter;
    private ManageFilePresenter presenter;
    private String folderName;
    private ProgressDialog progressDialog;
    /**
     * Row indices into the current adapter in the order they were picked; they outlive reloads
     * because showFiles applies them to each new adapter.
     */
    List<Integer> selectedPositions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        binding = ActivityManageFileBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        initData();
        setListeners();
        updateSelectionUi();

        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isAdReady(getApplication())) {
                AdsHelper.showAd(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, which is what refreshes the list
        // after a move.
        presenter.loadFiles(folderName);
    }

    private void initData() {
        presenter = new ManageFilePresenterImpl();
        presenter.attach(this);
        folderName = getIntent().getExtras().getString("folder");
        // Placeholder so updateSelectionUi and the click handlers have an adapter before the first
        // showFiles call.
        adapter = new FileAdapter(this, new ArrayList<>(), this);
    }

    @Override
    public void showFiles(List<File> files) {
        adapter = new FileAdapter(this, files, this);
        binding.recyclerView.setAdapter(adapter);
        // Applies the kept selection to the new adapter, passing -1 where toggleSelection passes
        // the changed row.
        adapter.updateSelection(selectedPositions, -1);
    }

    @Override
    public void onFilesMoved() {
        // Hides the dialog only if showProgress left it visible, then reloads so moved files drop
        // out of the list.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        presenter.loadFiles(folderName);
    }

    @Override
    public void showProgress() {
        // One indeterminate dialog the user can't dismiss is created on the first call and reused
        // afterwards, shown again only when it is hidden.
        if(progressDialog == null){
            progressDialog = ProgressDialog.show(this, getString(R.string.title_moving_photos), getString(R.string.message_moving_photos), true);
            progressDialog.setCancelable(false);
        }else{
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    @Override
    public void onSelectionReset() {
        // Clears the selection in both the list and the adapter before reloading, since the old
        // indices would point at the wrong files in the new list.
        selectedPositions.clear();
        adapter.updateSelection(selectedPositions, -1);
        updateSelectionUi();
        presenter.loadFiles(folderName);
    }

    private void onMoveClick(View view) {
        if (!selectedPositions.isEmpty()) {
            ArrayList<String> paths =  new ArrayList<>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                // Paths follow selection order, not list order: selecting row 4 then row 1 gives
                // the path of row 4 first.
                paths.add(adapter.getItem(selectedPositions.get(i)).getAbsolutePath());
            }
            Intent intent = new Intent(this, ActivityMoveToMoveToFolder.class);
            intent.putStringArrayListExtra("file_path", paths);
            startActivity(intent);

            // Selection is cleared right away rather than after the move; the list itself
            // refreshes in onResume when this screen comes back.
            selectedPositions.clear();
            adapter.updateSelection(selectedPositions, -1);
            updateSelectionUi();
        }
    }

    private void onDeleteClick(View view) {
        if (!selectedPositions.isEmpty()) {
            ArrayList<String> paths =  new ArrayList<>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                paths.add(adapter.getItem(selectedPositions.get(i)).getAbsolutePath());
            }
            // The selection stays as is here; onSelectionReset is the path that clears it and
            // reloads.
            presenter.deleteFiles(this, paths);
        }
    }

    private void onRestoreClick(View view) {
        if (!selectedPositions.isEmpty()) {
            ArrayList<String> paths =  new ArrayList<>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                paths.add(adapter.getItem(selectedPositions.get(i)).getAbsolutePath());
            }
            presenter.restoreFiles(this, paths);
        }
    }

    private void onShareClick(View view) {
        if (!selectedPositions.isEmpty()) {
            ArrayList<String> paths =  new ArrayList<>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                paths.add(adapter.getItem(selectedPositions.get(i)).getAbsolutePath());
            }
            presenter.shareFiles(this, paths);
        }
    }

    @Override
    public void toggleSelection(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            adapter.updateSelection(selectedPositions, position);
        } else {
            // Removing Integer.valueOf(position) removes by value, not by index: with [3, 5]
            // selected, toggling 5 leaves [3], whereas remove(5) would look for index 5.
            selectedPositions.remove(Integer.valueOf(position));
            adapter.updateSelection(selectedPositions, position);
        }
        updateSelectionUi();
    }

    private void updateSelectionUi() {
        // Any selection turns the four action buttons' text and icons black; an empty one puts
        // them back in the app text colour.
        if (!selectedPositions.isEmpty()) {
            setTextColorState(binding.moveButton, true);
            setTextColorState(binding.deleteButton, true);
            setTextColorState(binding.restoreButton, true);
            setTextColorState(binding.shareButton, true);

            tintIcon(binding.moveButton, true);
            tintIcon(binding.deleteButton, true);
            tintIcon(binding.restoreButton, true);
            tintIcon(binding.shareButton, true);
        } else {
            setTextColorState(binding.moveButton, false);
            setTextColorState(binding.deleteButton, false);
            setTextColorState(binding.restoreButton, false);
            setTextColorState(binding.shareButton, false);

            tintIcon(binding.moveButton, false);
            tintIcon(binding.deleteButton, false);
            tintIcon(binding.restoreButton, false);
            tintIcon(binding.shareButton, false);
        }
    }

    private void setTextColorState(AppCompatTextView view, boolean hasSelection) {
        view.setTextColor(ContextCompat.getColor(this, hasSelection ? R.color.black : R.color.color_text_app_color));
    }

    private void tintIcon(AppCompatTextView view, boolean hasSelection) {
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon and
        // each action button is expected to have its icon above the text.
        Drawable drawable = view.getCompoundDrawables()[1];
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, hasSelection ? R.color.black : R.color.color_text_app_color));
    }

    private void setListeners() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the selection from scratch as every row index, for example [0, 1, 2, 3]
                // for four files, updating the adapter after each one.
                selectedPositions.clear();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    selectedPositions.add(i);
                    adapter.updateSelection(selectedPositions, i);
                }
                updateSelectionUi();
            }
        });
        binding.moveButton.setOnClickListener(this::onMoveClick);
        binding.deleteButton.setOnClickListener(this::onDeleteClick);
        binding.restoreButton.setOnClickListener(this::onRestoreClick);
        binding.shareButton.setOnClickListener(this::onShareClick);
    }

    private void onBackClick(View view) {
        if (!PurchaseHelper.isPurchased(getBaseContext())) {
            if (AdsHelper.isAdReady(getApplication())) {
                AdsHelper.showAd(this);
            }
        }
        finish();
    }

    private void onCloseClick(View view) {
        finish();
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
