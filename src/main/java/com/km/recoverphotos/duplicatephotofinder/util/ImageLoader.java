package com.km.recoverphotos.duplicatephotofinder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoader {
    public static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
    private Context context;
    private int reqWidth, reqHeight;
    private File cacheDir;

    public ImageLoader(Context context, int width, int height) {
        super();
        this.reqWidth = width;
        this.reqHeight = height;
        this.context = context;
        // Uses "appcache" on external storage when it is mounted, otherwise the app's cache
        // directory.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "appcache");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * Load the bitmap from local storage, sampled down to the required size.
     */
    public Bitmap loadBitmap(String path) {

        File imageFile = new File(path);

        // A missing file or any exception during decoding yields null.
        if (imageFile.exists()) {
            try {
                return decodeSampled(imageFile, reqWidth, reqHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Generate a sampled bitmap from a file path. sample size is based on the
     * final and required size of the image.
     *
     * @param imageFile  {@link File} path of image
     * @param reqWidth   required image width
     * @param reqHeight  required image height
     * @return the sampled {@link Bitmap} from the path, or null if the file
     * cannot be opened
     */
    public static Bitmap decodeSampled(File imageFile, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(imageFile)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 16 KB scratch buffer used by the decoder.
        options.inTempStorage = new byte[16 * 1024];
        options.inJustDecodeBounds = false;

        try (FileInputStream in = new FileInputStream(imageFile)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Calculate a sample size based on required image height and width.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: 4000×3000 with a request of 800×600. Width exceeds height, so the start value
        // is round(3000 / 600) = 5. 12,000,000 / 25 = 480,000 is within the cap of 960,000, so the
        // result stays 5.
        if (height > reqHeight || width > reqWidth) {
            // Starts from the shorter side divided by its requested size.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Grows the sample size until the decoded pixel count is at most twice the requested
            // count.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

}
