/*
 * Covers the duplicate photo finder: the scan screen and its bound NotificationService, the exact
 * and similar tabs of ResultActivity, DetailsActivity, and the BitmapUtils, ImageLoader,
 * SuffixFileFilter and AnimatedView helpers. Scans find images through a test MediaProvider
 * registered under the media authority. Its static paths list is cleared before each test and
 * filled by media(), while Fixtures supply the images, bitmaps, intents and tab and group readers.
 * Result screens take a list of path groups in which a lone dummy entry, in either case, separates
 * the exact groups before it from the similar groups after it.
 */
package com.km.recoverphotos.duplicatephotofinder;

import static com.km.recoverphotos.duplicatephotofinder.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.services.NotificationService;
import com.km.recoverphotos.duplicatephotofinder.util.BitmapUtils;
import com.km.recoverphotos.duplicatephotofinder.util.ImageLoader;
import com.km.recoverphotos.duplicatephotofinder.util.SuffixFileFilter;
import com.km.recoverphotos.duplicatephotofinder.views.AnimatedView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicateFinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File ext = Environment.getExternalStorageDirectory();

    @Before
    public void mediaProvider() {
        // The provider's paths list is static and outlives the test, while the storage behind it
        // is new for each test, so the list is emptied here.
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
        MediaProvider.paths.clear();
    }

    /**
     * Writes a grid image under external storage; the orientation value is what the details test
     * uses to check rotation.
     */
    private File file(String path, int[][] grid, int orientation) throws Exception {
        return image(new File(ext, path), grid, orientation);
    }

    private File media(String path, int[][] grid) throws Exception {
        File f = file(path, grid, 0);
        // Listing the path in the provider is what lets the scan see it; file() alone only writes
        // to disk.
        MediaProvider.paths.add(f.getPath());
        return f;
    }

    private static String text(Activity a, int id) {
        return a.<TextView>findViewById(id).getText().toString();
    }

    /** Binds the real service where the activity asks for it, starts the scan screen, waits for the scan. */
    private DuplicatePhotoScanActivity scan() throws Exception {
        // When the activity binds with this intent it receives the binder of this real service
        // instance, so the scan runs in the service as it would in the app.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Intent bind = new Intent(app, NotificationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NotificationService.class), service.onBind(bind));
        DuplicatePhotoScanActivity a = Robolectric.buildActivity(DuplicatePhotoScanActivity.class).setup().get();
        // The scan runs in the background, and the progress text reporting completion is the
        // signal that it has finished.
        poll(() -> text(a, R.id.textViewProgress).startsWith("Scanning completed"));
        return a;
    }

    /**
     * Presses the positive button of the latest dialog, which must be an androidx AlertDialog,
     * then idles so the work the click posts is run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanFindsExactAndSimilarGroupsAndOpensResults() throws Exception {
        int[][] a = grid(1), b = grid(2);
        // The same pixels at two paths form an exact group. b and its changed copy form a similar
        // group, and c and d match nothing.
        File camera = media("DCIM/Camera/IMG_1.png", a);
        File copy = media("Download/IMG_1_copy.png", a);
        File b1 = media("Pictures/b.png", b);
        File b2 = media("Pictures/b_edit.png", changed(b));
        media("Pictures/c.png", grid(3));
        media("Pictures/d.png", grid(4));
        // Listed in the provider but never written, so the scan must cope with a missing file.
        MediaProvider.paths.add(new File(ext, "Pictures/gone.png").getPath());

        DuplicatePhotoScanActivity scan = scan();
        assertEquals("2 duplicate groups found", text(scan, R.id.textViewPhotoCount));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's progress notification carries the scan text.
        assertTrue(shadowOf(nm).getNotification(5555).extras.getString("android.text").startsWith("Finding duplicate photos: "));
        assertTrue(scan.isFinishing());

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        ResultActivity result = result(next);
        // Exact group order is fixed, with the Camera copy first; the similar group is compared as
        // a set.
        assertEquals(Arrays.asList(Arrays.asList(camera.getPath(), copy.getPath())), groups(tab(result, 0)));
        List<List<String>> similar = groups(tab(result, 1));
        assertEquals(1, similar.size());
        assertEquals(new HashSet<>(Arrays.asList(b1.getPath(), b2.getPath())), new HashSet<>(similar.get(0)));
    }

    @Test
    public void noDuplicateKeepsScanScreen() throws Exception {
        media("Pictures/c.png", grid(3));
        media("Pictures/d.png", grid(4));
        DuplicatePhotoScanActivity scan = scan();
        assertEquals("Scanning completed, no duplicate image found", text(scan, R.id.textViewProgress));
        assertEquals("0 duplicate groups found", text(scan, R.id.textViewPhotoCount));
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void secondStartRequestScansAgain() throws Exception {
        // the first scan finds nothing; the live service gets a second screen's start request
        scan();
        media("Pictures/a.png", grid(1));
        media("Download/a.png", grid(1));
        // No new binding is set up: the one registered in scan() still answers this screen's bind,
        // so the same service receives the second start.
        DuplicatePhotoScanActivity again = Robolectric.buildActivity(DuplicatePhotoScanActivity.class).setup().get();
        poll(() -> text(again, R.id.textViewProgress).startsWith("Scanning completed"));
        // This time a pair exists, so the screen finishes to open the results.
        assertTrue(again.isFinishing());
    }

    @Test
    public void stoppingScanStopsItsAnimation() throws Exception {
        // the service never connects, so the scan is still under way when the user stops it
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, NotificationService.class));
        ActivityController<DuplicatePhotoScanActivity> c = Robolectric.buildActivity(DuplicatePhotoScanActivity.class).setup();
        ImageView frames = c.get().findViewById(R.id.imageViewAnimation);
        // Back asks for confirmation, and confirm() accepts it, which stops the scan.
        c.get().onBackPressed();
        confirm();
        c.destroy();
        Drawable shown = frames.getDrawable();
        // After 300 ms of main-looper time the shown drawable must be the same object, proving the
        // frames stopped switching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(shown, frames.getDrawable());
    }

    @Test
    public void tabsBuiltWhileLoadingShowGroupsAndEachRowsOwnPick() throws Exception {
        PausedExecutorService loader = new PausedExecutorService();
        // AsyncTask work now waits in this executor until runAll, so the tabs are first built with
        // no groups loaded.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        List<String> group = Arrays.asList("/o/a.jpg", "/x/a.jpg");
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, parceled(groupsIntent(Arrays.asList(group)))).setup().get();
        assertTrue(groups(tab(result, 0)).isEmpty());
        loader.runAll();
        // Idling delivers the loaded groups to the tabs once the background work has run.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView exact = tab(result, 0);
        assertEquals(Arrays.asList(group), groups(exact));

        // the second path is picked; a row recycled for the first shows it unpicked
        GridView grid = exact.getExpandableListAdapter().getChildView(0, 0, true, null, exact).findViewById(R.id.GridView_toolbar);
        View row = grid.getAdapter().getView(1, null, grid);
        assertTrue(row.<CheckBox>findViewById(R.id.toggleButton1).isChecked());
        // Passing the checked row back as convertView for position 0 proves the check state is set
        // per position, not kept from the recycled view.
        row = grid.getAdapter().getView(0, row, grid);
        assertFalse(row.<CheckBox>findViewById(R.id.toggleButton1).isChecked());
    }

    @Test
    public void deletingFromTabsRemovesFilesAndRows() throws Exception {
        File a = file("DCIM/a.png", grid(1), 0), aCopy = file("x/a.png", grid(1), 0);
        File b = file("p/b.png", grid(2), 0), bEdit = file("p/b2.png", changed(grid(2)), 0);
        // The group is reordered on load so the file under DCIM comes first, which is why a is
        // kept although it is listed second.
        ResultActivity result = result(groupsIntent(Arrays.asList(Arrays.asList(aCopy.getPath(), a.getPath()),
                Arrays.asList("dummy"), Arrays.asList(b.getPath(), bEdit.getPath()))));

        // exact tab: the menu deletes every picked photo (all but the first of each group)
        shadowOf(result).clickMenuItem(R.id.action_delete);
        confirm();
        assertTrue(a.exists());
        assertFalse(aCopy.exists());
        assertEquals(Arrays.asList(Arrays.asList(a.getPath())), groups(tab(result, 0)));
        assertEquals("1 photos deleted from exact matches", ShadowToast.getTextOfLatestToast());

        // similar tab: the row's delete button deletes that group's picks
        ExpandableListView similar = tab(result, 1);
        // The kept path is read after loading, since load order decides which member of the
        // similar pair comes first.
        String kept = groups(similar).get(0).get(0);
        similar.getExpandableListAdapter().getChildView(0, 0, true, null, similar)
                .findViewById(R.id.imageView_delete_row_image).performClick();
        confirm();
        assertEquals(Arrays.asList(Arrays.asList(kept)), groups(similar));
        assertTrue(new File(kept).exists());
        assertEquals(1, (b.exists() ? 1 : 0) + (bEdit.exists() ? 1 : 0));
    }

    @Test
    public void detailsShowFileAndReturnDeletedList() throws Exception {
        // a sits under DCIM and so heads the group. Its orientation 6 is checked below; the others
        // use 1.
        File a = file("DCIM/a.jpg", grid(1), 6), a2 = file("x/a.jpg", grid(1), 1), a3 = file("y/a.jpg", grid(1), 1);
        ResultActivity result = result(groupsIntent(Arrays.asList(
                Arrays.asList(a.getPath(), a2.getPath(), a3.getPath()))));
        ExpandableListView exact = tab(result, 0);
        // The first visible row's details button starts DetailsActivity for a result.
        exact.getChildAt(0).findViewById(R.id.imgbtnDetails).performClick();
        ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(DetailsActivity.class.getName(), started.intent.getComponent().getClassName());

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, parceled(started.intent)).setup().get();
        assertEquals(a.getPath(), text(details, R.id.textViewLocationPath));
        // The grid images are 90 by 80 pixels, the same size the hash test reads back.
        assertEquals("90 X 80px", text(details, R.id.textViewResolution));
        // The file is only a few kilobytes, so the size shows as 0.0.
        assertEquals("0.0 MB", text(details, R.id.textViewImageSize));
        // The gallery holds all three members of the group.
        assertEquals(3, details.<Gallery>findViewById(R.id.gallery).getCount());
        ImageView preview = details.findViewById(R.id.imageviewPreview);
        poll(() -> preview.getDrawable() != null);
        // EXIF orientation 6 turns the 90x80 image upright
        assertEquals(80, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        shadowOf(details).clickMenuItem(R.id.action_delete);
        // Deleting from details removes every member except the one shown first.
        confirm();
        assertFalse(a2.exists());
        assertFalse(a3.exists());
        assertTrue(a.exists());
        assertEquals(1, details.<Gallery>findViewById(R.id.gallery).getCount());
        details.onBackPressed();
        // Back returns RESULT_OK with the deleted paths, in order, under deletedlist inside the
        // data_bundle extra.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent back = parceled(shadowOf(details).getResultIntent());
        assertEquals(Arrays.asList(a2.getPath(), a3.getPath()),
                back.getBundleExtra("data_bundle").getSerializable("deletedlist"));

        // Feeding the result back to ResultActivity drops the deleted paths from the open tab.
        shadowOf(result).receiveResult(started.intent, Activity.RESULT_OK, back);
        assertEquals(Arrays.asList(Arrays.asList(a.getPath())), groups(exact));
    }

    // rules the job rests on

    private static int bits(String a, String b) {
        // Counts differing positions over the first 64 characters; a shorter string would throw
        // StringIndexOutOfBoundsException.
        int diff = 0;
        for (int i = 0; i < 64; i++) if (a.charAt(i) != b.charAt(i)) diff++;
        return diff;
    }

    @Test
    public void hashIs64BitsEqualForSameImageAndCloseForChangedOne() {
        Map<String, Integer> size = new HashMap<>();
        // The hash is a 64-character string of 0s and 1s, and the size map is filled with the
        // bitmap's width and height. The first argument is null in every call here.
        String a = BitmapUtils.computeHash(null, bitmap(grid(7)), size);
        assertTrue(a.matches("[01]{64}"));
        assertEquals(90, (int) size.get("IMAGE_WIDTH"));
        assertEquals(80, (int) size.get("IMAGE_HEIGHT"));
        assertEquals(a, BitmapUtils.computeHash(null, bitmap(grid(7)), new HashMap<>()));
        String b = BitmapUtils.computeHash(null, bitmap(changed(grid(7))), new HashMap<>());
        // A small edit moves the hash by one or two bits, while a different image moves it by more
        // than 8. This leaves a clear gap between similar and unrelated images.
        assertTrue(bits(a, b) >= 1 && bits(a, b) <= 2);
        assertTrue(bits(a, BitmapUtils.computeHash(null, bitmap(grid(8)), new HashMap<>())) > 8);
        // a file that could not be decoded
        assertNull(BitmapUtils.computeHash(null, null, new HashMap<>()));
    }

    @Test
    public void animatedViewWithoutFramesDrawsNothing() {
        AnimatedView view = new AnimatedView(app, null);
        view.layout(0, 0, 10, 10);
        // There is no assertion: the test passes as long as drawing with no frames does not throw.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void suffixFilterMatchesEndingsIgnoringCase() {
        SuffixFileFilter filter = new SuffixFileFilter(new String[]{"jpg", "jpeg", "png"});
        assertTrue(filter.accept(new File("/a/IMG.JPG")));
        assertTrue(filter.accept(new File("/a/b.Png")));
        assertFalse(filter.accept(new File("/a/b.txt")));
        // A listed suffix elsewhere in the name does not count, and a name shorter than every
        // suffix is rejected.
        assertFalse(filter.accept(new File("/a/jpg.gif")));
        assertFalse(filter.accept(new File("peg")));
    }

    @Test
    public void sampleSizeStartsFromShorterSideAndCapsPixels() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        // 4000x3000 into 800x600 gives a ratio of 5 on both sides, so the result is 5. The pixel
        // cap is already met there, since 480,000 is within 960,000.
        assertEquals(5, ImageLoader.calculateInSampleSize(o, 800, 600));
        assertEquals(1, ImageLoader.calculateInSampleSize(o, 4000, 3000));
        o.outWidth = 2000;
        o.outHeight = 2000;
        // round(2000 / 1000) = 2, raised until 4,000,000 / n² <= 2 * 1000 * 100
        assertEquals(5, ImageLoader.calculateInSampleSize(o, 1000, 100));
    }

    private File plain(String path, long modified, int size) throws Exception {
        File f = new File(ext, path);
        f.getParentFile().mkdirs();
        // The content is zero-filled at the given size; the sort test uses only size and
        // modification time.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // Times are given in seconds and stored in milliseconds; whole seconds keep them exact on
        // file systems that round.
        f.setLastModified(modified * 1000);
        return f;
    }

    private static List<String> paths(File... files) {
        List<String> l = new ArrayList<>();
        for (File f : files) l.add(f.getPath());
        return l;
    }

    @Test
    public void resultsSplitAtDummyAndSortGroups() throws Exception {
        File p1 = plain("o/p1.jpg", 2000, 1), p2 = plain("o/p2.jpg", 1000, 1);
        File x = plain("o/x.jpg", 5, 1), y = plain("DCIM/y.jpg", 9, 1), z = plain("DCIM/z.jpg", 3, 1);
        File s1 = plain("o/s1.jpg", 1, 10), s2 = plain("o/s2.jpg", 1, 30);
        File c1 = plain("Camera/c1.jpg", 1, 5), c2 = plain("o/c2.jpg", 1, 50);
        ResultActivity a = result(groupsIntent(Arrays.asList(paths(p1, p2), paths(x, y, z),
                Arrays.asList("DUMMY"), paths(s1, s2), paths(c1, c2))));
        // Exact groups: p2 (1000 s) comes before p1 (2000 s), oldest first. z and y, under DCIM,
        // come before x even though x is older than y.
        assertEquals(Arrays.asList(paths(z, y, x), paths(p2, p1)), groups(tab(a, 0)));
        // Similar groups: s2 at 30 bytes comes before s1 at 10, largest first. c1, under Camera,
        // leads even though c2 is bigger.
        assertEquals(Arrays.asList(paths(c1, c2), paths(s2, s1)), groups(tab(a, 1)));
    }
}
