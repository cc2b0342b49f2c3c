/*
 * Runs the PhotoEnhancer activity under Robolectric against a local EnhancerServer, whose base URL
 * is passed through the enhancer.base system property. Each test writes a photo into external DCIM
 * and launches the activity with that path in the image_path extra. It then pumps the main looper
 * while polling until the background work shows its result. The checks cover the server's request
 * count, the enhanced copy kept under StorageHelper's path, the drawn before/after split, saving
 * into Pictures, offline behaviour and the error toast.
 */
package com.km.recoverphotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.EnhancerServer;
import storage.StorageHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEnhancerTest {

    /**
     * One server serves the whole class, so its request count keeps growing across tests. Each
     * test reads the count just before launching and compares against that.
     */
    private static EnhancerServer server;

    @BeforeClass
    public static void startService() throws Exception {
        server = EnhancerServer.start(0);
        System.setProperty("enhancer.base", server.baseUrl());
    }

    @AfterClass
    public static void stopService() {
        // Cleared before stopping so a later class in the same JVM cannot pick up the address of a
        // server that is gone.
        System.clearProperty("enhancer.base");
        server.stop();
    }

    /** FileProvider keeps its roots in a static map, while Robolectric gives each test new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads FileProvider's private static field by reflection. Clearing it makes FileProvider
        // rebuild its roots from the current test's folders. If the field name ever differs, every
        // test fails here with NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A dull 64x64 grey ramp: row y has the value 60 + y. */
    private static byte[] dullPng() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Multiplying by 0x010101 copies the value into red, green and blue, so row 0 is
                // 60 and row 63 is 123. The test later expects enhancement to stretch that 60..123
                // span out to 0..255.
                image.setRGB(x, y, (60 + y) * 0x010101);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static File photo(String name, byte[] bytes) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static PhotoEnhancer launch(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEnhancer.class)
                .putExtra("image_path", photo.getAbsolutePath());
        return Robolectric.buildActivity(PhotoEnhancer.class, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Idling the main looper runs callbacks posted from background threads; without it the UI
        // change being waited for would never appear. After ten seconds the loop gives up and the
        // final assertion fails the test.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Red of the drawn view at the middle row: {left quarter, right quarter}. */
    private static int[] drawnRow(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. On these grey images red equals the grey level.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int y = view.getHeight() / 2;
        return new int[]{Color.red(shot.getPixel(view.getWidth() / 4, y)),
                Color.red(shot.getPixel(view.getWidth() * 3 / 4, y))};
    }

    @Test
    public void enhancesShowsBeforeAfterAndSaves() throws Exception {
        File photo = photo("photo.png", dullPng());
        int sent = server.requests();
        PhotoEnhancer activity = launch(photo);
        ImageView view = activity.findViewById(R.id.before_after_view);
        waitFor(() -> view.getDrawable() != null);
        // Expects exactly one upload per enhancement, and the progress dialog shown meanwhile must
        // be dismissed once the result arrives.
        assertEquals(sent + 1, server.requests());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        BufferedImage enhanced = ImageIO.read(new File(StorageHelper.get(activity).path, "photo.png"));
        // Masking with 0xff reads the blue channel: the darkest row of the kept copy became 0 and
        // the brightest became 255.
        assertEquals(0, enhanced.getRGB(5, 0) & 0xff);
        assertEquals(255, enhanced.getRGB(5, 63) & 0xff);

        // Split at 50%: the original on the left, the brighter enhanced copy on the right.
        int[] split = drawnRow(view);
        // The right quarter must be more than 20 levels brighter than the left, showing the two
        // halves come from different images.
        assertTrue(split[0] + 20 < split[1]);
        activity.findViewById(R.id.btn_result).performClick();
        int[] result = drawnRow(view);
        // After btn_result the whole view shows the enhanced image, so its left quarter now
        // matches what the right quarter showed. The tolerance of 2 allows for scaling.
        assertEquals(split[1], result[0], 2);
        assertFalse(activity.findViewById(R.id.btn_result).isEnabled());
        activity.findViewById(R.id.btn_compare).performClick();
        assertEquals(split[0], drawnRow(view)[0], 2);

        activity.findViewById(R.id.action_save).performClick();
        waitFor(activity::isFinishing);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved file must be a byte-for-byte copy of the kept enhanced file, and the media
        // scanner must have been given its path.
        assertArrayEquals(Files.readAllBytes(new File(StorageHelper.get(activity).path, "photo.png").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void offlineSendsNothingAndUsesOnlyAKeptResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        File photo = photo("offline.png", dullPng());
        int sent = server.requests();
        PhotoEnhancer activity = launch(photo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) activity.findViewById(R.id.before_after_view)).getDrawable());

        // An enhanced copy kept from before is shown offline, without the service.
        Files.write(new File(StorageHelper.get(activity).path, "offline.png").toPath(), dullPng());
        ImageView view = launch(photo).findViewById(R.id.before_after_view);
        waitFor(() -> view.getDrawable() != null);
        assertEquals(sent, server.requests());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serviceErrorsShowSomethingWentWrong() throws Exception {
        // These bytes are not an image, so the run must end with the error toast, a dismissed
        // dialog and no kept copy.
        File photo = photo("broken.jpg", "not an image".getBytes());
        PhotoEnhancer activity = launch(photo);
        String wrong = activity.getString(R.string.lbl_something_went_wrong);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(StorageHelper.get(activity).path, "broken.jpg").exists());

        // No service listening: the failed connection reports the same way.
        EnhancerServer gone = EnhancerServer.start(0);
        gone.stop();
        System.setProperty("enhancer.base", gone.baseUrl());
        try {
            // Reset first; otherwise the toast left from the first half would satisfy the wait at
            // once.
            ShadowToast.reset();
            launch(photo("photo2.png", dullPng()));
            waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a failed wait cannot leave later tests pointed at the dead
            // address.
            System.setProperty("enhancer.base", server.baseUrl());
        }
    }
}
