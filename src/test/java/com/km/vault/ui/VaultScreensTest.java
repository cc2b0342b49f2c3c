/*
 * Robolectric tests that drive the vault screens end to end: first-time PIN setup, unlocking,
 * changing the PIN from settings, the vault home and folder lists, importing a document into a
 * folder, and the full image viewer's rename, delete, export, move, enhancer and idle-lock
 * actions. Each test launches real activities, taps views by id, and idles the main looper so
 * posted work runs. It then checks what the screen shows, what PinStorage holds, which files exist
 * under the vault folder, and which intents the shadows recorded. setUp gives every test a fresh
 * vault folder, and waitFor polls for work that finishes off the main thread.
 */
package com.km.vault.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.km.inapppurchase.IapV2Activity;
import com.km.recoverphotos.R;
import com.km.vault.ui.dashbordPage.VaultActivity;
import com.km.vault.ui.folderPage.ActivityFolderView;
import com.km.vault.ui.movePage.ActivityMoveToMoveToFolder;
import com.km.vault.ui.pinPage.PinActivity;
import com.km.vault.ui.previewPage.FullImageActivity;
import com.km.vault.ui.settingsPage.VaultSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import menu.BottomMenu;
import pin.PinStorage;
import utils.AppSession;
import utils.AppStorage;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VaultScreensTest {

    /**
     * Must equal the authority registered on the FileProvider that the import test builds, because
     * getUriForFile resolves the authority against that registration.
     */
    private static final String AUTHORITY = "com.km.recoverphotos.fileprovider";
    private Context context;
    /**
     * The vault folder is rootDir/.vault. The screens list what is in it, and the tests create,
     * rename or delete files here directly on disk.
     */
    private File vault;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Set before any activity launches, so the screens read the same external files directory
        // that this test fills.
        AppStorage.rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        vault = new File(AppStorage.rootDir, ".vault");
        vault.mkdirs();
        // FileProvider keeps a static map from authority to path strategy. Clearing it stops a
        // strategy built from an earlier test's directories from being reused when the import test
        // registers the provider again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Creates any missing parent folders and writes three bytes, so the result passes isFile and
     * is not empty.
     */
    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    /**
     * Checks the condition before each sleep, so a condition that is already true returns at once.
     * Otherwise it sleeps 10 ms and idles the main looper, which delivers results that background
     * work posted back. The assertion fails with "timed out" after about 10 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * setup() runs create, start, resume and makes the activity visible. The extra idle then runs
     * anything those callbacks posted, such as list loading.
     */
    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each character names a key view id, found by its resource name. For example, "12" clicks
     * Button1 and then Button2, so only digits are meant to be passed.
     */
    private static void type(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("Button" + c, "id", pin.getPackageName())).performClick();
        }
    }

    private static String title(Activity pin) {
        return ((TextView) pin.findViewById(R.id.txt_title)).getText().toString();
    }

    /**
     * Casts the most recent dialog to the AppCompat AlertDialog. A dialog of any other class would
     * fail the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A null input leaves the field untouched, for yes/no dialogs such as delete and export. The
     * idle afterwards runs whatever the positive button's handler posted.
     */
    private static void confirm(String input) {
        if (input != null) ((EditText) dialog().findViewById(R.id.dialog_input)).setText(input);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A list the screen never gave an adapter counts as empty rather than failing.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the add sheet with the given button and taps one of its rows. */
    private static void menu(FragmentActivity activity, int button, int row) {
        // The first idle lets the sheet's fragment transaction commit, so findFragmentByTag can
        // find it. The second idle runs what the tapped row started.
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomMenu menu = (BottomMenu) activity.getSupportFragmentManager().findFragmentByTag(BottomMenu.TAG);
        menu.getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstUseSetsPinTypedTwiceThenOpensVault() {
        PinActivity pin = launch(PinActivity.class, new Intent(context, PinActivity.class));
        assertEquals(pin.getString(R.string.text_title_first), title(pin));
        // Four digits finish an entry without pressing OK. The first entry only moves the screen
        // on to confirmation.
        type(pin, "1234");
        assertEquals(pin.getString(R.string.text_title_confirm), title(pin));
        // Nothing is stored until the confirmation matches.
        assertNull(PinStorage.loadPin(context));
        type(pin, "1234");
        assertEquals("1234", PinStorage.loadPin(context));
        assertEquals(VaultActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        // A matching second entry saves the PIN, opens the vault home and closes the PIN screen.
        assertTrue(pin.isFinishing());
    }

    @Test
    public void setupRefusesShortEntryAndRestartsOnMismatch() {
        PinActivity pin = launch(PinActivity.class, new Intent(context, PinActivity.class));
        type(pin, "12");
        // OK with only two digits gives the length warning.
        pin.findViewById(R.id.ButtonOk).performClick();
        assertEquals(pin.getString(R.string.warning_pin_lenght), ShadowToast.getTextOfLatestToast());
        // The warning keeps the typed "12", so "34" completes the first entry "1234". The
        // following "5678" is then the mismatching confirmation.
        type(pin, "34");
        type(pin, "5678");
        assertEquals(pin.getString(R.string.warning_conform_pin), title(pin));
        assertEquals("", ((TextView) pin.findViewById(R.id.edittext_1)).getText().toString());
        // After the mismatch the field clears at once, and the title returns to first entry only
        // after the screen's delay has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(pin.getString(R.string.text_title_first), title(pin));
        assertNull(PinStorage.loadPin(context));
        // A mismatch stores nothing and opens no other screen.
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void unlockAcceptsStoredPinAndClearsWrongOne() {
        PinStorage.savePin(context, "1234");
        PinActivity pin = launch(PinActivity.class, new Intent(context, PinActivity.class));
        // With a PIN already stored, the screen opens in unlock mode rather than setup mode.
        assertEquals(pin.getString(R.string.text_title_always), title(pin));
        type(pin, "9999");
        assertEquals(pin.getString(R.string.warning_wrong_pin), ShadowToast.getTextOfLatestToast());
        // The wrong entry is cleared after a delay, so the looper is advanced 2 s before the field
        // is checked. The screen stays open for another try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("", ((TextView) pin.findViewById(R.id.edittext_1)).getText().toString());
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        assertEquals(VaultActivity.class.getName(),
                shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangePinVerifiesTheOldOneFirst() {
        PinStorage.savePin(context, "1234");
        VaultSettingActivity settings = launch(VaultSettingActivity.class, new Intent(context, VaultSettingActivity.class));
        settings.findViewById(R.id.changePinButton).performClick();
        // Settings asks PinActivity to verify the current PIN and waits for the result.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertTrue(request.getBooleanExtra("is_for_verify_pin", false));

        // Robolectric does not start the requested activity, so the test launches it with the same
        // intent.
        PinActivity pin = launch(PinActivity.class, request);
        type(pin, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        Intent data = shadowOf(pin).getResultIntent();
        assertTrue(data.getBooleanExtra("is_verified", false));
        // Verifying only returns RESULT_OK with is_verified. The stored PIN is still intact at
        // this point.
        assertEquals("1234", PinStorage.loadPin(context));

        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, data);
        // The old PIN is cleared only once settings receives the verified result. Settings then
        // opens the PIN screen, now with no stored PIN, and finishes.
        assertNull(PinStorage.loadPin(context));
        assertEquals(PinActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void vaultHomeListsFoldersAndFilesAndCreatesFolder() throws Exception {
        // Two folders and three files are created. Both jpg and pdf files count in the file list,
        // giving 2 and 3.
        new File(vault, "A").mkdirs();
        new File(vault, "B").mkdirs();
        file(vault, "1.jpg");
        file(vault, "2.jpg");
        file(vault, "3.pdf");
        VaultActivity home = launch(VaultActivity.class, new Intent(context, VaultActivity.class));
        RecyclerView folders = home.findViewById(R.id.folderList);
        assertEquals(2, count(folders));
        assertEquals(3, count(home.findViewById(R.id.fileList)));

        menu(home, R.id.addButton, R.id.menu_new_folder);
        confirm("Trips");
        File trips = new File(vault, "Trips");
        assertTrue(trips.isDirectory());
        // The same list instance updates in place after creation, going from 2 to 3 folders.
        assertEquals(3, count(folders));
        // The folder created from the menu must also have an order position recorded in
        // PinStorage.
        assertTrue(PinStorage.getPosition(context, trips.getAbsolutePath()) < Integer.MAX_VALUE);
    }

    @Test
    public void vaultHomeReloadsOnResumeAfterACancelledPick() throws Exception {
        ActivityController<VaultActivity> controller = Robolectric.buildActivity(VaultActivity.class,
                new Intent(context, VaultActivity.class)).setup();
        VaultActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        menu(home, R.id.addButton, R.id.menu_import);
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // The picker is cancelled, so nothing is imported and the first resume reloads an empty
        // vault.
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // These entries appear on disk behind the screen's back. Only the second pause and resume
        // can make them show up, which proves that resuming re-reads the folder.
        file(vault, "1.jpg");
        new File(vault, "A").mkdirs();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(home.findViewById(R.id.fileList)));
        assertEquals(1, count(home.findViewById(R.id.folderList)));
    }

    @Test
    public void folderOpensItsViewWhichImportsADocument() throws Exception {
        File folder = new File(vault, "A");
        folder.mkdirs();
        VaultActivity home = launch(VaultActivity.class, new Intent(context, VaultActivity.class));
        RecyclerView folders = home.findViewById(R.id.folderList);
        // A RecyclerView creates no child views until it is measured and laid out. Without this,
        // getChildAt(0) would return null.
        folders.measure(0, 0);
        folders.layout(0, 0, 1000, 200);
        folders.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityFolderView.class.getName(), open.getComponent().getClassName());
        // The folder screen receives the folder's absolute path under the "folder" extra.
        assertEquals(folder.getAbsolutePath(), open.getStringExtra("folder"));

        ActivityFolderView view = launch(ActivityFolderView.class, open);
        // The title shows the folder's name, not its full path.
        assertEquals("A", ((TextView) view.findViewById(R.id.title)).getText().toString());
        menu(view, R.id.addButton, R.id.menu_import);
        Intent picker = shadowOf(view).getNextStartedActivityForResult().intent;
        // Import opens the system document picker rather than a gallery intent.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // Registering the provider with this authority and with uri grants lets getUriForFile
        // return a content uri for a file in the app's Downloads folder, outside the vault.
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        File source = file(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "note.txt");
        Uri document = FileProvider.getUriForFile(context, AUTHORITY, source);
        shadowOf(view).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        RecyclerView files = view.findViewById(R.id.fileList);
        // The copy finishes off the main thread, so the test polls until the folder's list shows
        // the one imported file.
        waitFor(() -> count(files) == 1);
        assertTrue(new File(folder, "note.txt").isFile());
        // Importing copies the document and leaves the source in place.
        assertTrue(source.exists());
    }

    /**
     * Passes position 2 so the delete test can check that the same index comes back in the result.
     * Returns the controller so tests can pause and resume the viewer.
     */
    private ActivityController<FullImageActivity> viewer(File image) {
        Intent intent = new Intent(context, FullImageActivity.class).putExtra("url", image.getAbsolutePath())
                .putExtra("position", 2);
        ActivityController<FullImageActivity> controller = Robolectric.buildActivity(FullImageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void action(Activity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullImageRenameChangesTheNameOnDisk() throws Exception {
        File image = file(vault, "photo.jpg");
        FullImageActivity activity = viewer(image).get();
        action(activity, R.id.rename);
        // The rename dialog is prefilled with the name minus its extension.
        assertEquals("photo", ((EditText) dialog().findViewById(R.id.dialog_input)).getText().toString());
        confirm("holiday");
        waitFor(activity::isFinishing);
        assertFalse(image.exists());
        // The original extension is kept: "photo.jpg" renamed to "holiday" becomes "holiday.jpg".
        // Renaming runs in the background and the viewer finishes when it is done.
        assertTrue(new File(vault, "holiday.jpg").exists());
        assertEquals(activity.getString(R.string.message_rename_success), ShadowToast.getTextOfLatestToast());

        File plain = file(vault, "notes");
        FullImageActivity other = viewer(plain).get();
        action(other, R.id.rename);
        // A name with no dot is shown whole, and the new name gets no extension added.
        assertEquals("notes", ((EditText) dialog().findViewById(R.id.dialog_input)).getText().toString());
        confirm("diary");
        waitFor(other::isFinishing);
        assertFalse(plain.exists());
        assertTrue(new File(vault, "diary").exists());
    }

    @Test
    public void fullImageDeleteAndExportTakeTheFileOutOfTheVault() throws Exception {
        File image = file(vault, "photo.jpg");
        FullImageActivity activity = viewer(image).get();
        action(activity, R.id.delete);
        confirm(null);
        // Delete completes within the click, so no waitFor is needed before checking the disk.
        assertFalse(image.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result returns the position the viewer was opened with, so the list that opened it
        // can drop that row.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertEquals(activity.getString(R.string.txt_picture_delted), ShadowToast.getTextOfLatestToast());

        File other = file(vault, "other.jpg");
        FullImageActivity exporter = viewer(other).get();
        action(exporter, R.id.export);
        confirm(null);
        waitFor(exporter::isFinishing);
        // Export moves the file rather than copying it: it leaves the vault and lands in the
        // public Pictures folder under a subfolder named after the app.
        assertFalse(other.exists());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(new File(pictures, context.getString(R.string.app_name)), "other.jpg").exists());
    }

    @Test
    public void fullImageMoveEnhancerAndIdleTimeoutOpenTheirScreens() throws Exception {
        File image = file(vault, "photo.jpg");
        ActivityController<FullImageActivity> controller = viewer(image);
        FullImageActivity activity = controller.get();
        activity.findViewById(R.id.btn_ai_photo_enhancer).performClick();
        assertEquals(IapV2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        controller.pause();
        // Backdates the last activity to 1 s past the timeout. For example, with a timeout of T,
        // the gap at resume is T + 1000 ms, so resuming must lock.
        AppSession.lastActiveTime = System.currentTimeMillis() - AppSession.timeoutMillis - 1000;
        controller.resume();
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        // The lock screen is started with CLEAR_TASK so that the vault screens behind it are
        // dropped.
        assertTrue((pin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A fresh viewer is opened because the first one has been sent to the lock screen.
        FullImageActivity mover = viewer(image).get();
        action(mover, R.id.move);
        Intent move = shadowOf(mover).getNextStartedActivity();
        assertEquals(ActivityMoveToMoveToFolder.class.getName(), move.getComponent().getClassName());
        // The move screen gets the path as the first element of the "file_path" list, and the
        // viewer closes itself.
        assertEquals(image.getAbsolutePath(), move.getStringArrayListExtra("file_path").get(0));
        assertTrue(mover.isFinishing());
    }
}
