/*
 * Builds the inputs and readers that the duplicate-photo tests share. It makes seeded random 8x9
 * gray grids, can flip one neighbour comparison in a grid, and writes a grid to disk as a PNG or
 * as a JPEG with an EXIF orientation. MediaProvider hands the written paths to the code under test
 * through its static list. On the result side, an intent is built from groups and parceled,
 * ResultActivity is started once its loading dialog closes, and the path groups are read back out
 * of each tab's expandable list. poll keeps draining the main looper so that main-thread work
 * posted by background tasks can finish.
 */
package com.km.recoverphotos.duplicatephotofinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.km.recoverphotos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Images of 8x9 gray cells of 10 px, the media provider stand-in, polling and result-screen reading.
 * Test names must not contain "camera" or "dcim": Robolectric's storage path includes the name.
 */
final class Fixtures {

    /**
     * The same seed always gives the same grid, and every value lies in 0..254 because nextInt's
     * bound is exclusive.
     */
    static int[][] grid(long seed) {
        Random r = new Random(seed);
        int[][] g = new int[8][9];
        for (int[] row : g) for (int x = 0; x < 9; x++) row[x] = r.nextInt(255);
        return g;
    }

    /** One cell changed so that its comparison with the left neighbour flips. */
    static int[][] changed(int[][] g) {
        // Rows are cloned one by one, so the caller's grid is left unchanged.
        int[][] c = new int[8][];
        for (int y = 0; y < 8; y++) c[y] = g[y].clone();
        // Both branches flip left < cell for any grid from grid(). With left 100 and cell 150 the
        // cell becomes 0, and 100 < 0 is false. With left 150 and cell 100 the cell becomes 255,
        // and 150 < 255 is true, because values never exceed 254. With left 0 and cell 0 the cell
        // becomes 255.
        c[3][4] = g[3][3] < g[3][4] ? 0 : 255;
        return c;
    }

    static Bitmap bitmap(int[][] g) {
        // The bitmap is 90 px wide and 80 px high, so each grid value fills a 10x10 block. Row
        // y/10 picks one of the 8 rows and column x/10 picks one of the 9 columns.
        Bitmap b = Bitmap.createBitmap(90, 80, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 80; y++)
            for (int x = 0; x < 90; x++) b.setPixel(x, y, Color.rgb(g[y / 10][x / 10], g[y / 10][x / 10], g[y / 10][x / 10]));
        return b;
    }

    /** Writes a PNG, or a JPEG with the given EXIF orientation when orientation > 0. */
    static File image(File f, int[][] g, int orientation) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 still leaves JPEG lossy, so gray levels in JPEG output may differ
            // slightly from the grid, while PNG keeps them exactly.
            bitmap(g).compress(orientation > 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        // The orientation tag goes in after compress has written the file, and saveAttributes
        // rewrites that file in place with the tag.
        if (orientation > 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return f;
    }

    /** Parcels an intent as Android does between activities. */
    static Intent parceled(Intent intent) {
        // The parcel is rewound to position 0 before it is read back, so the rebuilt intent
        // carries deserialized extras rather than the objects that were put in.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    static void poll(BooleanSupplier done) throws InterruptedException {
        // The wait is capped at 20 s. The condition is tested before each 20 ms sleep, so a
        // condition that is already true returns at once. The main looper is idled on every turn
        // so that posted callbacks run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent groupsIntent(List<List<String>> groups) {
        Bundle args = new Bundle();
        // Copying into an ArrayList makes the outer list Serializable whatever List type the
        // caller passes.
        args.putSerializable("ARRAYLIST", new ArrayList<>(groups));
        return new Intent().putExtra("BUNDLE", args);
    }

    /** Starts ResultActivity, letting its loading task end before the tabs are laid out. */
    static ResultActivity result(Intent intent) throws InterruptedException {
        // Only create() runs first. The loading dialog must appear during create, otherwise
        // getLatestDialog returns null and the poll fails. The remaining lifecycle steps run once
        // that dialog has closed.
        ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class, parceled(intent)).create();
        poll(() -> !ShadowDialog.getLatestDialog().isShowing());
        return c.start().resume().visible().get();
    }

    static ExpandableListView tab(ResultActivity a, int index) {
        // index follows the fragment manager's order, and the fragment's view must already exist,
        // so this works only on an activity returned by result().
        return a.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.expandablelistview);
    }

    /** The paths each group's grid shows, in order. */
    static List<List<String>> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group is read through its single child at position 0, which holds the grid.
            // Every grid item is cast to String, so the adapter's items must be paths.
            GridView grid = adapter.getChildView(i, 0, true, null, list).findViewById(R.id.GridView_toolbar);
            List<String> paths = new ArrayList<>();
            for (int k = 0; k < grid.getAdapter().getCount(); k++) paths.add((String) grid.getAdapter().getItem(k));
            out.add(paths);
        }
        return out;
    }

    /** Stand-in of the host's media provider: lists the image paths a test gives it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The list is static, so it is shared by every provider instance and outlives a single
         * test unless a test clears it.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The write operations change nothing and report no rows, because only query is used.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and sort order are all ignored: there is always one
            // "_data" column, with one row per path in list order, and an empty list gives an
            // empty cursor.
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            for (String p : paths) c.addRow(new Object[]{p});
            return c;
        }
    }
}
