/*
 * Each call to get builds a new instance that creates the "enhanced" folder under the internal
 * files folder when it is missing and exposes that folder's absolute path.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * The app's folder for enhanced photos: a result is kept there under the original's file name.
 */
public class StorageHelper {

    public final String path;

    private StorageHelper(Context context) {
        File dir = new File(context.getFilesDir(), "enhanced");
        dir.mkdirs();
        path = dir.getAbsolutePath();
    }

    public static StorageHelper get(Context context) {
        return new StorageHelper(context);
    }
}
