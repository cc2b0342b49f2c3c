package utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.recoverphotos.duplicatephotofinder.util.ImageLoader;
import com.km.recoverphotos.duplicatephotofinder.util.ImageOrientationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an upright JPEG copy of an image, at most about MAX_SIDE pixels a side, for the enhancer.
 */
public class ImagePreparer {

    private static final int MAX_SIDE = 1024;

    /** The target file, or null when the image cannot be decoded or written. */
    public static File prepare(Context context, File image, File target) {
        Bitmap bitmap = ImageLoader.decodeSampled(image, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) return null;
        bitmap = ImageOrientationHelper.applyOrientation(image.getAbsolutePath(), bitmap);
        try (FileOutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return target;
    }
}
