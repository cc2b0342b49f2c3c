/*
 * Creates the shared temp folder before anything writes into it.
 */
package utils;

import java.io.File;

public class DirectoryHelper {

    /** Creates AppSession.tempDir if it is missing. */
    public static void ensureExists() {
        new File(AppSession.tempDir).mkdirs();
    }
}
