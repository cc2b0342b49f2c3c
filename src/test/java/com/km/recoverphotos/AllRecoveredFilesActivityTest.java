package com.km.recoverphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import core.FileCategory;
import core.RecoverFilesTask;
import core.RecoveredFilesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import recovered.RecoveredFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllRecoveredFilesActivityTest {

    private List<RecoveredFile> files;

    @Before
    public void fillStore() throws Exception {
        File lost = new File(Environment.getExternalStorageDirectory(), "lost");
        lost.mkdirs();
        files = new ArrayList<>();
        for (String name : Arrays.asList("a.png", "b.png", "c.png")) {
            File f = new File(lost, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(new RecoveredFile(f.getPath(), FileCategory.IMAGE));
        }
        RecoveredFilesStore.getInstance().setFiles(files);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View cell(Activity activity, int position, int id) {
        RecyclerView rv = activity.findViewById(R.id.rvFiles);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static File copy(String name) {
        return new File(RecoverFilesTask.getRecoveryFolder(), name);
    }

    @Test
    public void recoversPickedFilesAndMovesThemToTheVault() throws Exception {
        Activity activity = Robolectric.buildActivity(AllRecoveredFilesActivity.class).setup().get();
        Button recover = activity.findViewById(R.id.btnRecover);
        assertEquals("Recover images", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        cell(activity, 0, R.id.cb_select).performClick();
        cell(activity, 1, R.id.cb_select).performClick();
        recover.performClick();
        await(() -> files.get(1).isRecovered());

        assertTrue(files.get(0).isRecovered());
        assertFalse(files.get(2).isRecovered());
        assertTrue(copy("a.png").exists());
        assertTrue(copy("b.png").exists());
        assertFalse(copy("c.png").exists());
        assertFalse(recover.isEnabled());
        assertEquals("Recover (0)", recover.getText().toString());
        assertEquals(View.VISIBLE, cell(activity, 0, R.id.tv_recovered).getVisibility());

        View action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Move to vault", ((TextView) action).getText().toString());
        action.performClick();
        File vault = new File(activity.getExternalFilesDir(null), ".vault");
        await(() -> new File(vault, "a.png").exists() && new File(vault, "b.png").exists());
        assertFalse(copy("a.png").exists());
        assertFalse(copy("b.png").exists());
        assertTrue(new File(files.get(0).getPath()).exists());
    }

    @Test
    public void confirmedPreviewRecoversThatOneFile() throws Exception {
        Activity activity = Robolectric.buildActivity(AllRecoveredFilesActivity.class).setup().get();
        cell(activity, 2, R.id.iv_thumb).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivity.class.getName(), started.getComponent().getClassName());

        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
        assertEquals("c.png", ((Toolbar) preview.findViewById(R.id.toolbar)).getTitle().toString());
        preview.findViewById(R.id.btnConfirm).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        shadow.receiveResult(started, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        await(() -> files.get(2).isRecovered());
        assertTrue(copy("c.png").exists());
        assertFalse(files.get(0).isRecovered());
        assertFalse(copy("a.png").exists());
    }

    @Test
    public void emptyStoreClosesTheScreen() {
        RecoveredFilesStore.getInstance().setFiles(new ArrayList<>());
        assertTrue(Robolectric.buildActivity(AllRecoveredFilesActivity.class).setup().get().isFinishing());
    }

    @Test
    public void buttonFollowsSelectionRefreshAndBackReturnsSection() throws Exception {
        ActivityController<AllRecoveredFilesActivity> controller =
                Robolectric.buildActivity(AllRecoveredFilesActivity.class).setup();
        Activity activity = controller.get();
        Button recover = activity.findViewById(R.id.btnRecover);
        assertFalse(recover.isEnabled());
        assertEquals("Recover (0)", recover.getText().toString());

        cell(activity, 0, R.id.cb_select).performClick();
        cell(activity, 2, R.id.cb_select).performClick();
        assertTrue(recover.isEnabled());
        assertEquals("Recover (2)", recover.getText().toString());
        cell(activity, 0, R.id.cb_select).performClick();
        assertEquals("Recover (1)", recover.getText().toString());

        // A refresh broadcast for this category reloads the list from the store.
        List<RecoveredFile> fresh = new ArrayList<>(files.subList(0, 2));
        RecoveredFilesStore.getInstance().setFiles(fresh);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.km.recoverphotos.ScanActivity_IMAGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvFiles)).getAdapter().getItemCount());
        assertEquals("Recover (0)", recover.getText().toString());

        RecoveredFilesStore.getInstance().setFiles(null);
        activity.onBackPressed();
        assertSame(fresh, RecoveredFilesStore.getInstance().getFiles());
        assertEquals(FileCategory.IMAGE, shadowOf(activity).getResultIntent().getSerializableExtra("section"));
        assertTrue(activity.isFinishing());
    }
}
