/*
 * Shows one group of image paths, passed in through the "BUNDLE" extra, as a horizontal gallery.
 * Beside it are the picked image's size, pixel dimensions, modification time and path, plus a
 * preview that is decoded off the UI thread. Selecting or clicking a gallery item marks it in
 * ViewPagerAdapter and calls showDetails, which fills the text views and starts an ImageLoadTask.
 * Deleting removes the adapter's checked files from disk and from paths, and records them in
 * deletedPaths. Back, up, or removal of the last path calls finishWithResult, which returns the
 * deleted list, the group position and the checked items to the caller as RESULT_OK.
 */
package com.km.recoverphotos.duplicatephotofinder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.adkit.ads.BannerAdManager;
import com.adkit.ads.InterstitialAdManager;
import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.adapter.ViewPagerAdapter;
import com.km.recoverphotos.duplicatephotofinder.util.ImageLoader;
import com.km.recoverphotos.duplicatephotofinder.util.ImageOrientationHelper;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailsActivity extends AppCompatActivity {
    /**
     * Paths of the group being shown. Gallery positions index into this list, and
     * deleteSelectedFiles removes entries from it as their files are deleted.
     */
    List<String> paths = null;
    /**
     * Every path deleted during this visit, in deletion order. It is handed back to the caller
     * under "deletedlist".
     */
    private List<String> deletedPaths = new ArrayList<>();
    /**
     * Checked paths handed in by the caller. They are given to the adapter only when it is
     * created.
     */
    private List<String> selectedPaths = null;
    private ImageView previewImage;
    /**
     * Echoed back unchanged under "group_position" so the caller can tell which group the result
     * belongs to.
     */
    private int groupPosition = 0;
    Gallery gallery;
    TextView imageSizeView;
    TextView resolutionView;
    TextView modifiedOnView;
    TextView locationPathView;
    ImageLoader thumbnailLoader;
    /**
     * Path whose details were last shown by the selection listener or after a deletion.
     */
    String currentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        // Unchecked casts, so the caller must store List<String> values under these keys. The
        // position read next is expected to lie within paths.
        paths = (List<String>) bundle.getSerializable("ARRAYLIST");
        selectedPaths = (List<String>) bundle.getSerializable("SELECTED_ARRAYLIST");
        int position = bundle.getInt("position");
        groupPosition = bundle.getInt("group_position");

        // With no paths there is nothing to show, so the activity closes at once without setting a
        // result.
        if (paths != null && paths.size() > 0) {

            currentPath = paths.get(position);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

            // ImageLoadTask reads this loader from the outer instance for every preview.
            thumbnailLoader = new ImageLoader(this, 250, 250);
            imageSizeView = (TextView) findViewById(R.id.textViewImageSize);
            resolutionView = (TextView) findViewById(R.id.textViewResolution);
            modifiedOnView = (TextView) findViewById(R.id.textViewModifiedOn);
            locationPathView = (TextView) findViewById(R.id.textViewLocationPath);
            previewImage = (ImageView) findViewById(R.id.imageviewPreview);
            gallery = (Gallery) findViewById(R.id.gallery);
            gallery.setAdapter(new ViewPagerAdapter(this, paths, selectedPaths));
            // Selection moves the highlight, redraws the items, updates currentPath and shows the
            // new item's details.
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    ((ViewPagerAdapter) gallery.getAdapter()).setSelectedPosition(position);
                    ((ViewPagerAdapter) gallery.getAdapter()).notifyDataSetChanged();
                    currentPath = paths.get(position);
                    showDetails(currentPath);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Clicking refreshes the highlight and the details. currentPath is updated only by the
            // selection listener and by deletion.
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((ViewPagerAdapter) gallery.getAdapter()).setSelectedPosition(position);
                    ((ViewPagerAdapter) gallery.getAdapter()).notifyDataSetChanged();
                    showDetails(paths.get(position));
                }
            });
            // The opening position is applied both to the gallery and to the adapter's highlight
            // before the first details are shown.
            gallery.setSelection(position);
            ((ViewPagerAdapter) gallery.getAdapter()).setSelectedPosition(position);
            showDetails(currentPath);

            FrameLayout frameLayout = findViewById(R.id.adViewBottom);
            BannerAdManager.loadBanner(frameLayout, this);
            if (InterstitialAdManager.isAdLoaded(getApplication())) {
                InterstitialAdManager.showAd();
            }

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is ready it is shown first. The result is then set and finish is
        // called before the default back handling runs.
        if (InterstitialAdManager.isAdLoaded(getApplication())) {
            InterstitialAdManager.showAd();
        }
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Reads the size and date from the file and only the image bounds from the decoder, so no
     * pixels are loaded here. The full preview is loaded asynchronously by ImageLoadTask.
     */
    private void showDetails(String selectedPath) {

        if (selectedPath != null) {
            File file = new File(selectedPath);
            // The long division by 1024 truncates before the float division. For example,
            // 3,500,000 bytes gives 3417, then 3.3369, then 333.69 after scaling, which rounds to
            // 334 and displays as 3.34 MB.
            double file_size = file.length() / 1024 / 1024.0f;
            double fsize = Math.round(file_size * 100.0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills only outWidth and outHeight and allocates
            // no bitmap. For a file it cannot decode, both are -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(selectedPath, options);
            int w = options.outWidth;
            int h = options.outHeight;
            Date date = new Date(file.lastModified());
            imageSizeView.setText(fsize / 100 + " MB");
            resolutionView.setText(w + " X " + h + "px");
            modifiedOnView.setText(date.toString());
            locationPathView.setText(selectedPath);
            // Each call starts a new task, which loads the preview for this path.
            new ImageLoadTask(this, selectedPath, previewImage).execute();
        }
    }

    /**
     * Decodes the preview on a background thread through loadBitmap, then sets it in onPostExecute
     * on the UI thread. The ImageView is held weakly so a pending task does not keep the view
     * alive. A null bitmap or a collected view leaves the preview unchanged.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewRef;
        private String path;
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        ImageLoadTask(Context context, String path, ImageView imageView) {
            this.path = path;
            this.context = context;
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            displayBitmap(result);
        }

        protected Bitmap loadBitmap(Void... params) {
            Bitmap bitmap = thumbnailLoader.loadBitmap(path);
            if (bitmap != null) {
                // Orientation correction is applied only to a bitmap that loaded successfully.
                bitmap = ImageOrientationHelper.applyOrientation(path, bitmap);
            }
            return bitmap;
        }

        protected void displayBitmap(Bitmap result) {
            if (result != null) {
                ImageView photoPreview = imageViewRef.get();
                if (photoPreview != null) {
                    photoPreview.setImageBitmap(result);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation returns the result just as back does. Delete asks for confirmation before
        // anything is removed.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        } else if (item.getItemId() == R.id.action_delete) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(DetailsActivity.this, R.style.CustomDialogTheme)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_file)
                .setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete)))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles();
                    }

                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Deletes the file of each checked path. Only paths whose file was actually removed leave
     * paths and join deletedPaths. For example, with paths [a, b, c] and b and c checked, if c
     * fails to delete, paths becomes [a, c] and deletedPaths gains b.
     */
    private void deleteSelectedFiles() {
        List<String> checkedItems = ((ViewPagerAdapter) gallery.getAdapter()).getCheckedItems();
        for (String selectedPath : checkedItems) {
            File file = new File(selectedPath);
            // Paths whose files no longer exist or could not be deleted are skipped and stay in
            // paths.
            if (file.exists() && file.delete()) {
                paths.remove(selectedPath);
                deletedPaths.add(selectedPath);
            }
        }
        // The checked list is emptied after the loop, so no path stays checked whether or not its
        // deletion succeeded.
        checkedItems.clear();
        // When paths remain, the view resets to the first one. When none remain, the activity
        // returns its result at once.
        if (paths.size() > 0) {
            currentPath = paths.get(0);
            showDetails(currentPath);
            ((ViewPagerAdapter) gallery.getAdapter()).setCheckedItems(checkedItems);
            ((ViewPagerAdapter) gallery.getAdapter()).setSelectedPosition(0);
            ((ViewPagerAdapter) gallery.getAdapter()).notifyDataSetChanged();
        } else {
            finishWithResult();
        }
    }

    /**
     * Called from back, from up, and after the last path is deleted. The caller reads everything
     * from the "data_bundle" extra.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("deletedlist", (Serializable) deletedPaths);
        bundle.putInt("group_position", groupPosition);
        bundle.putSerializable("selectedList", (Serializable) ((ViewPagerAdapter) gallery.getAdapter()).getCheckedItems());
        returnIntent.putExtra("data_bundle", bundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
