/*
 * Queries the media provider's external images table for file paths, newest first, and returns as
 * Files only those paths that are non-null and still exist on disk. A null cursor gives an empty
 * list.
 */
package com.km.recoverphotos.duplicatephotofinder.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the media provider for every image on external storage and keeps those whose file exists.
 */
public class MediaImageFinder {

    public static List<File> getAllImages(Context context) {
        List<File> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the DATA column, a file path, is fetched. Sorting on DATE_ADDED descending puts the
        // newest images first, and that order is kept in the result.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // ContentResolver.query can return null, and that case yields an empty list instead of an
        // exception.
        if (cursor == null) {
            return images;
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                if (path != null) {
                    File file = new File(path);
                    // A provider row can outlive its file, so rows whose file is gone are skipped.
                    if (file.exists()) {
                        images.add(file);
                    }
                }
            }
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws.
            cursor.close();
        }
        return images;
    }
}
