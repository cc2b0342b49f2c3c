/*
 * Robolectric tests for the vault screens. They cover deleting, restoring, sharing and moving
 * files from ManageFileActivity, moving into a folder with ActivityMoveToMoveToFolder, and
 * reordering, deleting and adding folders in ManageFolderActivity. setUp points the static
 * AppStorage.rootDir at the app's external files dir and creates ".vault" there. Each test writes
 * real files, launches a screen, clicks its views, lets the main looper run, and then checks both
 * the disk and the RecyclerView rows.
 */
package com.km.vault.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;
import com.km.vault.ui.manageFoldersPage.ManageFolderActivity;
import com.km.vault.ui.managePage.ManageFileActivity;
import com.km.vault.ui.movePage.ActivityMoveToMoveToFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class VaultManageTest {

    private Context context;
    private File vault;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // rootDir is static, so it is set here before any activity is launched.
        AppStorage.rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        vault = new File(AppStorage.rootDir, ".vault");
        vault.mkdirs();
    }

    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        // Every file made here holds {1, 2, 3}, so a moved file can be told apart from the
        // one-byte {9} file in the move test.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    private static void settle() {
        // Gives the main looper 50 ms of time so that posted and delayed work runs; work on other
        // threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    private <T extends Activity> T launchWithFolder(Class<T> cls) {
        return launch(cls, new Intent(context, cls).putExtra("folder", vault.getAbsolutePath()));
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View row(Activity activity, int position) {
        // Rows are read through the view holder at that position, which must be laid out; the
        // lists used here are short enough to fit on screen.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(Activity activity) {
        RecyclerView rv = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // Row layouts differ between screens: a row may be a TextView itself or may contain
            // one with id name.
            TextView name = row instanceof TextView ? (TextView) row : row.findViewById(R.id.name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void manageFiles_deletesTheSelectedFiles() throws IOException {
        File a = file(vault, "a.jpg"), b = file(vault, "b.jpg"), c = file(vault, "c.jpg");
        ManageFileActivity activity = launchWithFolder(ManageFileActivity.class);
        assertEquals(3, list(activity).getAdapter().getItemCount());

        // Rows 0 and 2 are a.jpg and c.jpg, as the assertions below expect, so b.jpg at row 1
        // stays.
        row(activity, 0).performClick();
        row(activity, 2).performClick();
        activity.findViewById(R.id.deleteButton).performClick();
        settle();

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void manageFiles_restoreMovesTheFileOutOfTheVault() throws IOException {
        File a = file(vault, "a.jpg");
        ManageFileActivity activity = launchWithFolder(ManageFileActivity.class);
        row(activity, 0).performClick();
        activity.findViewById(R.id.restoreButton).performClick();

        // The loop settles for up to 5 s until the list is empty. It makes no assertion on
        // timeout, so a slow restore shows up in the checks that follow.
        long end = System.currentTimeMillis() + 5000;
        while (list(activity).getAdapter().getItemCount() > 0 && System.currentTimeMillis() < end) {
            settle();
        }
        // A restored file lands in Pictures, in a folder named after the app_name string.
        File restored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name) + "/a.jpg");
        assertFalse(a.exists());
        assertTrue(restored.exists());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void manageFiles_selectAllThenShareSendsEveryFile() throws IOException {
        file(vault, "a.jpg");
        file(vault, "b.jpg");
        ManageFileActivity activity = launchWithFolder(ManageFileActivity.class);
        activity.findViewById(R.id.selectAllButton).performClick();
        activity.findViewById(R.id.shareButton).performClick();

        // Select-all plus share starts a chooser wrapping one ACTION_SEND_MULTIPLE intent whose
        // stream list has both files.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void moveScreen_movesTheSelectedFilesIntoTheTappedFolderKeepingATakenName() throws IOException {
        File a = file(vault, "a.jpg"), b = file(vault, "b.jpg");
        File trips = new File(vault, "Trips");
        trips.mkdirs();
        File taken = new File(trips, "a.jpg");
        Files.write(taken.toPath(), new byte[]{9});
        ManageFileActivity manage = launchWithFolder(ManageFileActivity.class);
        // b.jpg is selected before a.jpg, and the paths extra keeps that selection order.
        row(manage, 1).performClick();
        row(manage, 0).performClick();
        manage.findViewById(R.id.moveButton).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals(ActivityMoveToMoveToFolder.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(b.getAbsolutePath(), a.getAbsolutePath()), intent.getStringArrayListExtra("file_path"));

        ActivityMoveToMoveToFolder move = launch(ActivityMoveToMoveToFolder.class, intent);
        // The move screen lists the vault root first, then its subfolders, so row 1 is Trips.
        assertEquals(Arrays.asList(".vault", "Trips"), names(move));
        row(move, 1).performClick();

        assertTrue(move.isFinishing());
        // The existing Trips/a.jpg keeps its {9} contents, and the incoming a.jpg is stored as "a
        // (1).jpg".
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(taken.toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(trips, "a (1).jpg").toPath()));
        assertTrue(new File(trips, "b.jpg").exists());
        assertFalse(a.exists());
    }

    @Test
    public void moveScreen_moveHereMovesIntoTheVaultRoot() throws IOException {
        File a = file(new File(vault, "Trips"), "a.jpg");
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(a.getAbsolutePath()));
        // The intent carries no folder extra, and the move-here button sends the file to the vault
        // root.
        ActivityMoveToMoveToFolder move = launch(ActivityMoveToMoveToFolder.class,
                new Intent(context, ActivityMoveToMoveToFolder.class).putStringArrayListExtra("file_path", paths));
        move.findViewById(R.id.moveHereButton).performClick();

        assertTrue(move.isFinishing());
        assertTrue(new File(vault, "a.jpg").exists());
        assertFalse(a.exists());
    }

    @Test
    public void manageFolders_reorderIsSavedOnBackAndShownOnReload() {
        for (String name : new String[]{"A", "B", "C"}) new File(vault, name).mkdirs();
        ManageFolderActivity activity = launchWithFolder(ManageFolderActivity.class);
        assertEquals(Arrays.asList("A", "B", "C"), names(activity));

        // Drag A by its handle below B.
        RecyclerView rv = list(activity);
        View first = row(activity, 0);
        View handle = first.findViewById(R.id.drag_handle);
        // These are the handle's centre in RecyclerView coordinates. This adds the row's top to
        // the handle's top and assumes the row starts at x 0.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves down 1.6 row heights in three steps, with a settle after each, so that
        // the drag sees gradual motion and A ends below B.
        float step = first.getHeight() * 1.6f;
        for (int i = 1; i <= 3; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i / 3, 0));
            settle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + step, 0));
        settle();
        assertEquals(Arrays.asList("B", "A", "C"), names(activity));

        // The back press saves the new order, and a fresh launch must read it back as B, A, C.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("B", "A", "C"), names(launchWithFolder(ManageFolderActivity.class)));
    }

    @Test
    public void manageFolders_deleteAfterConfirmRemovesTheFolderWithItsFiles() throws IOException {
        File trips = new File(vault, "Trips");
        file(trips, "a.jpg");
        new File(vault, "Work").mkdirs();
        ManageFolderActivity activity = launchWithFolder(ManageFolderActivity.class);

        // Trips sorts before Work, so row 0 is Trips. Its folder still exists while the confirm
        // dialog shows.
        row(activity, 0).findViewById(R.id.delete_button).performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(trips.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(trips.exists());
        assertEquals(Arrays.asList("Work"), names(activity));
    }

    @Test
    public void manageFolders_addCreatesTheNamedFolderAndRefusesAnEmptyName() {
        ManageFolderActivity activity = launchWithFolder(ManageFolderActivity.class);
        activity.findViewById(R.id.addButton).performClick();
        AlertDialog dialog = latestDialog();
        EditText input = dialog.findViewById(R.id.dialog_input);

        // A name of only spaces is refused: the dialog stays open, the field shows an error and
        // the vault stays empty.
        input.setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(input.getError());
        assertEquals(0, vault.listFiles().length);

        // A valid name closes the dialog, creates the folder and adds it as the only row.
        input.setText("Trips");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(new File(vault, "Trips").isDirectory());
        assertEquals(Arrays.asList("Trips"), names(activity));
    }
}
