/*
 * Reads the EXIF orientation tag of the image file at a path and returns the given bitmap redrawn
 * upright. It returns the same bitmap unchanged when no turn or mirror is needed or the tag can't
 * be read. All the steps go into one Matrix, which is applied in a single createBitmap call.
 */
package com.km.recoverphotos.duplicatephotofinder.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded bitmap upright according to the EXIF orientation stored in its file.
 */
public class ImageOrientationHelper {

    /**
     * The input bitmap is never modified. A new bitmap is made only for the seven rotate or flip
     * tags, and every other path returns the argument itself.
     */
    public static Bitmap applyOrientation(String path, Bitmap bitmap) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // A file whose EXIF can't be read is treated as upright rather than failing the
            // caller.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            // postScale after postRotate mirrors after turning. Transpose is therefore a 90° turn
            // then a left-right mirror, and transverse is a 270° turn then the same mirror.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            // ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any other value need no transform, so
            // no copy is made.
            default:
                return bitmap;
        }
        // Filtering smooths the resampled pixels. For the 90° and 270° cases width and height
        // swap, so a 4000x3000 bitmap comes back 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
