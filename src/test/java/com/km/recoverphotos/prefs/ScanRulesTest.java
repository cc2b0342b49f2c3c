/*
 * Robolectric tests for three scan and recovery helpers: the choice of camera folder, sorting
 * files newest first, and the name given to a recovered file. The tests create real folders and
 * empty files in the emulated DCIM folder and in the cache dir, then check what each helper
 * returns.
 */
package com.km.recoverphotos.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.km.recoverphotos.gallery.Photo;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    /**
     * Creates the folder, or reuses it if it already exists, and fills it with empty files named
     * f0, f1 and so on.
     */
    private static File dir(File parent, String name, int files) throws Exception {
        File d = new File(parent, name);
        d.mkdirs();
        for (int i = 0; i < files; i++) {
            new File(d, "f" + i).createNewFile();
        }
        return d;
    }

    @Test
    public void cameraDirectoryIsCameraElseFullestDcimFolderElsePictures() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // no DCIM folder, then only empty or skipped folders: Pictures
        assertEquals(pictures, PhotoDirectory.findCameraDirectory());
        // ".thumbnails" with 9 files and "FACEBOOK" with 8 are fuller than every folder added
        // later, yet Pictures is still expected. That shows these folders are passed over by name
        // rather than by file count.
        dir(dcim, ".thumbnails", 9);
        dir(dcim, "FACEBOOK", 8);
        dir(dcim, "Empty", 0);
        assertEquals(pictures, PhotoDirectory.findCameraDirectory());
        // the fullest other folder
        dir(dcim, "Few", 2);
        // Most, with 5 files, beats Few, with 2.
        File most = dir(dcim, "Most", 5);
        assertEquals(most, PhotoDirectory.findCameraDirectory());
        // Camera wins, even empty
        File camera = dir(dcim, "Camera", 0);
        assertEquals(camera, PhotoDirectory.findCameraDirectory());
    }

    @Test
    public void sortByModifiedPutsNewestFirstAndNullsLast() throws Exception {
        File base = RuntimeEnvironment.getApplication().getCacheDir();
        File old = dir(base, "old", 0), mid = dir(base, "mid", 0), recent = dir(base, "new", 0);
        // setLastModified takes milliseconds, so these times are 100 s, 200 s and 300 s after the
        // epoch, all distinct.
        old.setLastModified(100_000);
        mid.setLastModified(200_000);
        recent.setLastModified(300_000);
        // The null in the middle must come out last, after the three files are ordered 300 s, 200
        // s, 100 s.
        File[] files = {mid, null, old, recent};
        assertArrayEquals(new File[]{recent, mid, old, null}, FileSorter.sortByModified(files));
    }

    @Test
    public void recoveredFileNameIsSecondStampThenIndex() {
        // The photo list is empty, the third argument is null, and only buildFileName(3) is
        // exercised.
        String name = new RecoverTask(RuntimeEnvironment.getApplication(), new ArrayList<Photo>(), null).buildFileName(3);
        // The pattern is an 8-digit stamp, three 2-digit groups separated by underscores, the
        // index 3 and ".png". That gives 8 + 1 + 2 + 1 + 2 + 1 + 2 + 1 + 4 = 22 characters.
        assertTrue(name, name.matches("\\d{8}_\\d{2}_\\d{2}_\\d{2}3\\.png"));
        assertEquals(22, name.length());
    }
}
