/*
 * Drives DuplicateScanActivity under Robolectric on real files written into emulated external
 * storage. It waits for the scan, which finishes off the main thread, then reads the list back by
 * binding each adapter position into a fresh view holder. The helpers form one flow: write creates
 * files with chosen contents and modification times, scan starts the screen and polls until it
 * shows results or closes, rows renders the list as strings, and confirm accepts the latest
 * dialog. The tests check grouping by equal content, the order within a group, which copies start
 * ticked, the three delete paths, rotation, categories and the detail screen round trip.
 */
package com.km.recoverphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import core.FileCategory;
import items.DuplicateFileItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DuplicateScanActivityTest {

    // Robolectric names its storage folder after the test: test names must not contain the words
    // the screen looks for in paths.
    private static File write(String path, byte[] content, long modifiedSeconds) throws IOException {
        // Paths are relative to the emulated external storage root, and parent folders are created
        // first so nested paths such as DCIM/Camera can be written.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // setLastModified takes milliseconds, so seconds are scaled by 1000; for example 3000
        // becomes 3,000,000 ms. The tests choose these times to fix the order of copies within a
        // group.
        file.setLastModified(modifiedSeconds * 1000L);
        return file;
    }

    private static void poll(BooleanSupplier done) throws InterruptedException {
        // Allows up to 10 seconds of wall time. Between checks the main looper is drained so that
        // results posted back from the scan reach the views.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning with
        // the condition still false.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static DuplicateScanActivity scan() throws InterruptedException {
        DuplicateScanActivity a = Robolectric.buildActivity(DuplicateScanActivity.class).setup().get();
        View deleteAll = a.findViewById(R.id.btn_delete_all);
        // Either ending counts. With duplicates the delete-all button becomes visible, and with
        // none the screen finishes, as noDuplicatesSaysSoAndCloses expects.
        poll(() -> a.isFinishing() || deleteAll.getVisibility() == View.VISIBLE);
        return a;
    }

    private static RecyclerView.ViewHolder holder(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_duplicates);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Creates and binds a holder by hand instead of reading laid-out children, so any position
        // can be read whether or not the RecyclerView has laid it out.
        RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h;
    }

    /** Each row: a header's text, or a file's name with "*" when ticked. */
    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        int count = ((RecyclerView) a.findViewById(R.id.rv_duplicates)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            View v = holder(a, i).itemView;
            TextView title = v.findViewById(R.id.tv_group_title);
            // Header rows have tv_group_title and file rows do not, so the presence of that view
            // tells the two row types apart.
            if (title != null) {
                rows.add(title.getText().toString());
            } else {
                CheckBox box = v.findViewById(R.id.cb_select);
                rows.add(((TextView) v.findViewById(R.id.tv_file_name)).getText() + (box.isChecked() ? "*" : ""));
            }
        }
        return rows;
    }

    private static void confirm() {
        // Idles first so that a dialog shown by a posted action exists before the latest one is
        // taken; the second idle lets the deletion it triggers reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanGroupsCopiesOldestFirstAndDeletesSelected() throws Exception {
        // Two groups of equal content: a1, a2 and a3 share AAAA, and b1 and b2 share BBBBBB. u1
        // has the same length as the a files but different bytes, and u2 is a one-byte .txt, so
        // neither may join a group.
        byte[] a = "AAAA".getBytes(), b = "BBBBBB".getBytes();
        File a1 = write("DCIM/Camera/a1.jpg", a, 3000), a2 = write("Download/a2.jpg", a, 1000),
                a3 = write("Pictures/a3.jpg", a, 2000), b1 = write("Download/b1.png", b, 2000),
                b2 = write("Documents/b2.png", b, 1000), u1 = write("Download/u1.jpg", "CCCC".getBytes(), 1),
                u2 = write("Download/u2.txt", "D".getBytes(), 1);

        DuplicateScanActivity activity = scan();

        // In the b group the older b2 (1000) leads b1 (2000). In the a group a1 leads although it
        // is the newest (3000), because it lies under DCIM/Camera; a2 (1000) and a3 (2000) follow
        // by age. Every copy after the first starts ticked.
        assertEquals(Arrays.asList("3 files", "a1.jpg", "a2.jpg*", "a3.jpg*", "2 files", "b2.png", "b1.png*"),
                rows(activity));
        // Three duplicates: the copies beyond the first of each group, two from the a group and
        // one from the b group.
        assertEquals("3 duplicates found",
                ((TextView) activity.findViewById(R.id.tv_duplicate_count)).getText().toString());
        View deleteSelected = activity.findViewById(R.id.btn_delete_selected);
        assertEquals(View.VISIBLE, deleteSelected.getVisibility());

        deleteSelected.performClick();
        confirm();

        // Only the ticked files are removed. Group leaders and non-duplicates stay, each group
        // drops to one file with a singular header, and with nothing left ticked the
        // delete-selected button is disabled.
        assertFalse(a2.exists() || a3.exists() || b1.exists());
        assertTrue(a1.exists() && b2.exists() && u1.exists() && u2.exists());
        assertEquals(Arrays.asList("1 file", "a1.jpg", "1 file", "b2.png"), rows(activity));
        assertFalse(deleteSelected.isEnabled());
    }

    @Test
    public void groupDeleteAndDeleteAllKeepTheFirstFileOfEachGroup() throws Exception {
        byte[] a = "AAAA".getBytes(), b = "BBBBBB".getBytes();
        File a1 = write("DCIM/Camera/a1.jpg", a, 3000), a2 = write("Download/a2.jpg", a, 1000),
                a3 = write("Pictures/a3.jpg", a, 2000), b1 = write("Download/b1.png", b, 2000),
                b2 = write("Documents/b2.png", b, 1000);
        DuplicateScanActivity activity = scan();
        // Position 1 is a1, the a group's leader, which starts unticked, so this click ticks it.
        // Position 4 is the b group's header, which holds that group's delete button.
        holder(activity, 1).itemView.findViewById(R.id.cb_select).performClick();
        holder(activity, 4).itemView.findViewById(R.id.btn_delete_group).performClick();
        confirm();

        // The group delete touched only the b group: b1 goes and b2 stays. The a group keeps all
        // its files and ticks, including the tick set by hand on a1.
        assertTrue(b2.exists() && a1.exists() && a2.exists());
        assertFalse(b1.exists());
        assertEquals(Arrays.asList("3 files", "a1.jpg*", "a2.jpg*", "a3.jpg*", "1 file", "b2.png"), rows(activity));

        activity.findViewById(R.id.btn_delete_all).performClick();
        confirm();

        // Delete-all also keeps the first file of each group, even though a1 was ticked, so a1
        // survives and its row still shows the tick.
        assertTrue(a1.exists() && b2.exists());
        assertFalse(a2.exists() || a3.exists());
        assertEquals(Arrays.asList("1 file", "a1.jpg*", "1 file", "b2.png"), rows(activity));
    }

    @Test
    public void noDuplicatesSaysSoAndCloses() throws Exception {
        // Two files of equal size but different content form no group, so the scan ends with a
        // toast and the screen finishes instead of showing a list.
        write("DCIM/one.jpg", "1111".getBytes(), 1);
        write("Download/two.jpg", "2222".getBytes(), 1);

        DuplicateScanActivity activity = scan();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_duplicate_images_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatedWhileScanningOnlyTheNewScreenGetsResults() throws Exception {
        write("DCIM/r1.jpg", "RRRR".getBytes(), 1000);
        write("Download/r2.jpg", "RRRR".getBytes(), 2000);
        org.robolectric.android.controller.ActivityController<DuplicateScanActivity> controller =
                Robolectric.buildActivity(DuplicateScanActivity.class).create();
        DuplicateScanActivity old = controller.get();

        // The first instance is only created, not fully set up, before it is recreated. Results
        // must reach only the new instance, leaving the old adapter empty.
        DuplicateScanActivity rotated = controller.recreate().get();
        View deleteAll = rotated.findViewById(R.id.btn_delete_all);
        poll(() -> deleteAll.getVisibility() == View.VISIBLE);

        assertEquals(0, ((RecyclerView) old.findViewById(R.id.rv_duplicates)).getAdapter().getItemCount());
        // r1 leads as the older copy (1000 against 2000), and r2 starts ticked.
        assertEquals(Arrays.asList("2 files", "r1.jpg", "r2.jpg*"), rows(rotated));
    }

    @Test
    public void categoriesFollowExtensionsAndPhoneShotsLeadTheGroup() throws Exception {
        byte[] x = "XXXX".getBytes();
        // y1 and y2 form a second group of 2-byte files. The 7-file x group is expected to list
        // before this 2-file group.
        write("Download/y1.jpg", "YY".getBytes(), 1);
        write("Download/y2.jpg", "YY".getBytes(), 2);
        write("Pictures/CameraRoll/x1.JPG", x, 2000);
        write("DCIM/x2.gif", x, 1000);
        write("Download/x3.mkv", x, 500);
        write("Download/x4.m4a", x, 3000);
        write("Download/x5.txt", x, 4000);
        write("Download/x6.gzip", x, 100);
        write("Download/x7.bin", x, 5000);

        DuplicateScanActivity activity = scan();

        // Files under DCIM and Pictures/CameraRoll lead, ordered by age between themselves: x2 at
        // 1000, then x1 at 2000. The rest follow oldest first: x6 at 100, x3 at 500, x4 at 3000,
        // x5 at 4000, x7 at 5000.
        assertEquals(Arrays.asList("7 files", "x2.gif", "x1.JPG*", "x6.gzip*", "x3.mkv*", "x4.m4a*", "x5.txt*",
                "x7.bin*", "2 files", "y1.jpg", "y2.jpg*"), rows(activity));
        // Position 3 is x6.gzip's row. Tapping its thumbnail starts the detail screen for result,
        // with the whole group attached and deletion enabled.
        holder(activity, 3).itemView.findViewById(R.id.iv_thumb).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(detail.getBooleanExtra("enableDelete", false));
        List<FileCategory> categories = new ArrayList<>();
        for (DuplicateFileItem item : (ArrayList<DuplicateFileItem>) detail.getSerializableExtra("data")) {
            categories.add(item.getCategory());
        }
        // The attached list is expected in row order (x2, x1, x6, x3, x4, x5, x7), each item
        // carrying the category expected for its extension.
        assertEquals(Arrays.asList(FileCategory.IMAGE, FileCategory.OTHERS, FileCategory.ARCHIVE,
                FileCategory.VIDEO, FileCategory.MUSIC, FileCategory.DOCUMENTS, FileCategory.OTHERS), categories);
    }

    @Test
    public void detailShowsFileAndItsDeletionLeavesTheList() throws Exception {
        // Builds a real 40 x 30 PNG so the detail screen can read a resolution. Two identical
        // copies make one group, which p1 (1000) leads.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File p1 = write("DCIM/p1.png", png.toByteArray(), 1000);
        File p2 = write("Download/p2.png", png.toByteArray(), 2000);
        DuplicateScanActivity list = scan();
        holder(list, 1).itemView.findViewById(R.id.iv_thumb).performClick();
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;

        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, opened).setup().get();
        assertEquals(p1.getPath(), ((TextView) detail.findViewById(R.id.txt_path)).getText().toString());
        assertEquals("Resolution: 40 x 30", ((TextView) detail.findViewById(R.id.txt_resolution)).getText().toString());
        // The file is small enough that its size in megabytes shows as 0.0.
        assertEquals("Size: 0.0 MB", ((TextView) detail.findViewById(R.id.txt_size)).getText().toString());
        assertEquals(new java.util.Date(p1.lastModified()).toString(),
                ((TextView) detail.findViewById(R.id.txt_date)).getText().toString());

        // For an unpaid user, enhance opens the purchase screen. After the purchase flag is set,
        // the same button opens PhotoEnhancer with the shown file's path.
        detail.findViewById(R.id.btn_enhance).performClick();
        assertEquals(com.km.inapppurchase.IapV2Activity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        com.km.inapppurchase.PurchaseHelper.setPurchased(detail, true);
        detail.findViewById(R.id.btn_enhance).performClick();
        Intent enhance = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoEnhancer.class.getName(), enhance.getComponent().getClassName());
        assertEquals(p1.getPath(), enhance.getStringExtra("image_path"));

        detail.findViewById(R.id.btn_delete).performClick();
        confirm();
        // After the detail's delete is confirmed, p2 is gone while p1, the file shown, remains.
        assertFalse(p2.exists());
        assertTrue(p1.exists());
        detail.onBackPressed();
        // The detail's result intent is delivered to the list as the answer to the request that
        // opened it. The list then drops the removed file, leaving one group of one file.
        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("1 file", "p1.png"), rows(list));
    }
}
