/*
 * Picks the folder that recovered photos are copied into.
 */
package com.km.recoverphotos.prefs;

import android.os.Environment;

import java.io.File;

public class PhotoDirectory {
    // DCIM/Camera if present, else the DCIM subfolder with the most entries, else Pictures
    public static File findCameraDirectory() {
        File dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File pictureDir = new File(dir, "Camera");

        // A missing Camera folder, or a plain file named Camera, sends the search to DCIM's other
        // subfolders.
        if (!pictureDir.exists() || !pictureDir.isDirectory()) {

            File[] children = dir.listFiles();
            File maxDir = null;
            if (children != null && children.length > 0) {
                int fileCount = 0;
                for (File f : children) {
                    // Listed once; null for a plain file or a folder that cannot be listed.
                    File[] entries = f.listFiles();
                    // fileCount starts at 0 and the test is strictly greater, so empty folders are
                    // never picked and a tie keeps the earlier listed one. With subfolders A (3
                    // entries), B (5) and .thumbnails (9), B is chosen.
                    if (f.isDirectory() && entries != null && entries.length > fileCount) {
                        // Folders named .thumbnails or Facebook, in any case, are skipped even if
                        // they are the largest.
                        if (!f.getName().equalsIgnoreCase(".thumbnails")) {
                            if (!f.getName().equalsIgnoreCase("Facebook")) {
                                fileCount = entries.length;
                                maxDir = f;
                            }
                        }
                    }
                }
            }
            // With no usable DCIM subfolder, or a DCIM that cannot be listed, the public Pictures
            // folder is used.
            if (maxDir == null) {
                pictureDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else
                pictureDir = maxDir;
        }

        return pictureDir;
    }

}
