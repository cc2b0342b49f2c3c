/*
 * Drives ScanActivity under Robolectric. Files are laid out in external storage, the activity
 * scans them in the background, and the test pumps the main looper until the scan-completed toast
 * appears. The first test follows the whole path: image files are listed, the recover button stays
 * disabled, the preview dialog opens, a photo is picked and copied into DCIM/Camera. The second
 * checks that the same path still completes with no gallery app, no built menu and no Camera
 * folder, in which case copies land in Pictures.
 */
package com.km.recoverphotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.km.recoverphotos.gallery.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    @Test
    public void scanListsTheImagesAndRecoversThePickedOneIntoTheCameraFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Creating Camera first makes it the recovery target. mkdirs returns false if the folder
        // already existed, so the assertion also proves storage started empty.
        assertTrue(camera.mkdirs());
        File lost = new File(root, "lost");
        lost.mkdirs();
        File red = png(new File(lost, "red.png"), Color.RED);
        png(new File(lost, "blue.jpg"), Color.BLUE);
        // Two images and a text file are written; only the two images should be listed.
        Files.write(new File(lost, "notes.txt").toPath(), "not an image".getBytes());
        // a gallery app, which ScanTask looks up for its cache folder
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        gallery.activityInfo.applicationInfo.packageName = "com.example.gallery";
        // Registered for the image pick intent so the package manager's lookup finds one activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);

        try (ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class).setup()) {
            ScanActivity a = c.get();
            GridView grid = a.findViewById(R.id.grid_view);
            Button recover = a.findViewById(R.id.fab_button);
            ProgressBar progress = a.findViewById(R.id.progress);
            assertNotNull(progress);
            // The completion toast is the only signal that the background scan is done.
            pollUntil(() -> getString(ShadowToast.getTextOfLatestToast()).equals(a.getString(R.string.scan_completed)));
            assertEquals(View.GONE, progress.getVisibility());
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                listed.add(new File(((Photo) grid.getAdapter().getItem(i)).getPath()).getName());
            }
            // Sorted so the check does not depend on the order in which the scan found the files.
            listed.sort(null);
            assertEquals(List.of("blue.jpg", "red.png"), listed);
            assertFalse(recover.isEnabled());

            // performClick calls the listener even on a disabled view, so this checks that the
            // listener itself asks for a pick first.
            recover.performClick();
            assertEquals(a.getString(R.string.select_before_recover_toast_msg), ShadowToast.getTextOfLatestToast());

            int redRow = 0;
            // The grid order is not fixed, so the red photo's position is searched for.
            while (!((Photo) grid.getAdapter().getItem(redRow)).getPath().equals(red.getPath())) {
                redRow++;
            }
            View row = grid.getAdapter().getView(redRow, null, grid);
            // Measured at an exact width of 200 px with free height. The row must come out 110 dp
            // tall, converted with the screen density and rounded.
            row.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertEquals(Math.round(110 * a.getResources().getDisplayMetrics().density), row.getMeasuredHeight());
            row.findViewById(R.id.imagefortouch).performClick();
            Dialog preview = ShadowDialog.getLatestDialog();
            assertTrue(preview instanceof PreviewDialog && preview.isShowing());
            // The preview loads in the background; its progress bar going away marks the end,
            // after which the image must be set.
            pollUntil(() -> preview.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertNotNull(((ImageView) preview.findViewById(R.id.preview)).getDrawable());
            preview.findViewById(R.id.btnOk).performClick();
            assertFalse(preview.isShowing());

            // image_none is what picks the row, and only a pick enables recover.
            row.findViewById(R.id.image_none).performClick();
            assertTrue(recover.isEnabled());

            recover.performClick();
            pollUntil(() -> getString(ShadowToast.getTextOfLatestToast()).equals(a.getString(R.string.recovered_success_msg)));
            assertFalse(recover.isEnabled());
            // Exactly one file must land in Camera, with the same bytes as the red original.
            File[] copies = camera.listFiles();
            assertEquals(1, copies.length);
            assertArrayEquals(Files.readAllBytes(red.toPath()), Files.readAllBytes(copies[0].toPath()));

            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }

    /**
     * No gallery app and the menu (with its progress bar) not built yet: the scan and the recovery
     * still complete. With no camera folder in DCIM the copies go to Pictures.
     */
    @Test
    public void scanAndRecoveryWithoutGalleryOrMenuComplete() throws Exception {
        File lost = new File(Environment.getExternalStorageDirectory(), "lost");
        lost.mkdirs();
        File red = png(new File(lost, "red.png"), Color.RED);
        // create() alone stops before start and resume, so the options menu and its progress bar
        // are never built.
        try (ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class).create()) {
            ScanActivity a = c.get();
            pollUntil(() -> getString(ShadowToast.getTextOfLatestToast()).equals(a.getString(R.string.scan_completed)));
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            GridView grid = a.findViewById(R.id.grid_view);
            // Only one image exists, so position 0 is the red photo.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_none).performClick();
            a.findViewById(R.id.fab_button).performClick();
            pollUntil(() -> getString(ShadowToast.getTextOfLatestToast()).equals(a.getString(R.string.recovered_success_msg)));
            // Nothing else is written to Pictures in this test, so its first entry is the copy.
            assertArrayEquals(Files.readAllBytes(red.toPath()), Files.readAllBytes(pictures.listFiles()[0].toPath()));
        }
    }

    /**
     * Maps a missing toast to an empty string so the polled equals checks cannot throw before the
     * first toast appears.
     */
    private static String getString(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    private static File png(File f, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream out = new FileOutputStream(f)) {
            // The 8 by 6 bitmap is filled with one colour and saved as PNG for a .png name, JPEG
            // otherwise, at quality 100.
            b.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    private static void pollUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Sleeps before idling so background threads get time to post. Gives up after ten seconds
        // and fails with "timed out".
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", cond.getAsBoolean());
    }
}
