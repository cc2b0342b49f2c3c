/*
 * Shows the photos found by a background ScanTask in a grid and recovers the user's selection with
 * a RecoverTask. Both tasks report back through the same ScanHandler, whose messages change the
 * scannedPhotos list that the PhotoGridAdapter displays and update the toolbar progress indicator.
 * The recover button starts disabled, follows the selection count through updateRecoverButton and
 * is disabled again once a recovery finishes. The camera directory is created if needed before the
 * scan starts.
 */
package com.km.recoverphotos;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.adkit.ads.BannerAdManager;
import com.adkit.ads.InterstitialAdManager;
import com.km.recoverphotos.gallery.Photo;
import com.km.recoverphotos.gallery.PhotoGridAdapter;
import com.km.recoverphotos.prefs.PhotoDirectory;
import com.km.recoverphotos.prefs.RecoverTask;
import com.km.recoverphotos.prefs.ScanTask;

import java.io.File;
import java.util.ArrayList;

/**
 * This activity can be used for scanning,recovering photos from derbies
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * The adapter is built around this exact list, and the handler changes it in place and then
     * notifies; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<Photo> scannedPhotos = new ArrayList<>();
    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;

    private ProgressBar progressBar;
    private ScanHandler scanHandler;
    private Button fabButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar was given the
        // toolbar just before.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fabButton = (Button) findViewById(R.id.fab_button);
        disableRecoverButton();

        // mkdir creates only the last directory level, so this works only when its parent already
        // exists.
        File recoverDir = new File(PhotoDirectory.findCameraDirectory().getAbsolutePath());

        if (!recoverDir.exists()) {
            recoverDir.mkdir();
        }

        scanHandler = new ScanHandler();
        photoGrid = (GridView) findViewById(R.id.grid_view);
        photoAdapter = new PhotoGridAdapter(this, scannedPhotos);
        photoGrid.setAdapter(photoAdapter);

        // Every onCreate, including a recreation, starts a new ScanTask that reports to the
        // current handler.
        new ScanTask(this, scanHandler).execute();

        //load banner ad
        final FrameLayout adView = (FrameLayout) findViewById(R.id.adViewBottom);
        BannerAdManager.loadBanner(adView, this);

        if (InterstitialAdManager.isAdLoaded(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        //show interstitial ad
        if (InterstitialAdManager.isAdLoaded(getApplication())) {
            // The ad is shown and the screen is then left anyway, since super.onBackPressed runs
            // in both cases.
            InterstitialAdManager.showAd();
        }

        super.onBackPressed();
    }

    public void enableRecoverButton() {
        fabButton.setEnabled(true);
        fabButton.setClickable(true);
    }

    private void disableRecoverButton() {
        fabButton.setEnabled(false);
        fabButton.setClickable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan_activity, menu);

        MenuItem item = menu.findItem(R.id.progressmenuitem);
        // progressBar stays null until this runs, which is why the handler checks it before each
        // use.
        item.setActionView(R.layout.layout_progress);
        progressBar = (ProgressBar) item.getActionView().findViewById(R.id.progress);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // A scan is restarted only for request code 1 with exactly two results, both granted;
        // every other outcome closes the screen. Example: results of granted and denied make
        // granted false, so the activity finishes.
        if (requestCode == 1) {
            if (grantResults.length == 2) {
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                granted &= grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (granted) {
                    new ScanTask(this, scanHandler).execute();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Created in onCreate, so it runs on the main thread and may touch views directly. 1010 clears
     * the list, 2020 adds one Photo from msg.obj, 3030 ends the scan and 4040 ends a recovery.
     * progressBar is assigned only in onCreateOptionsMenu, so messages that come before the menu
     * leave it alone.
     */
    @SuppressLint("HandlerLeak")
    private class ScanHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1010) {
                scannedPhotos.clear();
                photoAdapter.notifyDataSetChanged();
            } else if (msg.what == 2020) {
                Photo photo = (Photo) msg.obj;
                scannedPhotos.add(photo);
                photoAdapter.notifyDataSetChanged();

                // The indicator is made visible when each photo arrives rather than when the scan
                // starts, so it appears with the first result.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 3030) {
                Toast.makeText(ScanActivity.this, getResources().getString(R.string.scan_completed), Toast.LENGTH_LONG).show();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            } else if (msg.what == 4040) {
                Toast.makeText(ScanActivity.this, getResources().getString(R.string.recovered_success_msg), Toast.LENGTH_LONG).show();

                // After a recovery the selection is cleared but the scanned list is kept, so the
                // grid still shows every photo that was found.
                photoAdapter.clearSelection();
                photoAdapter.notifyDataSetChanged();

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                disableRecoverButton();
            }
        }
    }

    public void recoverPhotos(ArrayList<Photo> selectedPhotos) {
        // Passing the same handler means the end of the recovery arrives as message 4040, which
        // resets the selection and the button.
        new RecoverTask(ScanActivity.this, selectedPhotos, scanHandler).execute();
    }

    public void onClickRecover(View view) {
        // Only counts from 1 to 10000 start a recovery; for example, 0 selected photos or 10001
        // show the toast instead.
        int selectionCount = photoAdapter.getSelectedPhotos().size();
        if (photoAdapter != null && selectionCount > 0 && selectionCount <= 10000) {
            recoverPhotos(photoAdapter.getSelectedPhotos());
        } else {
            Toast.makeText(this, R.string.select_before_recover_toast_msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void updateRecoverButton(int selectionCount) {
        // Any count of zero or below disables the button, and any positive count, for example 3,
        // enables it.
        if(selectionCount <= 0) {
            disableRecoverButton();
        } else {
            enableRecoverButton();
        }
    }
}
