package com.km.recoverphotos.duplicatephotofinder.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.Map;

/**
 * A class that encapsulates the computing of a perceptual image hash.
 * It can be used for matching similar images.
 *
 */
public class BitmapUtils {
    /**
     * Scaling comes first, so the grayscale pass only runs over the small bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap = toGrayscale(bitmap);
        return bitmap;
    }

    /*
     * Converts a bitmap to grayscale.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        int size = width * height;

        int[] pixels = new int[size];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] gray = new int[size];

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {

                int i = y * width + x;
                int r = Color.red(pixels[i]);
                int g = Color.green(pixels[i]);
                int b = Color.blue(pixels[i]);
                int a = Color.alpha(pixels[i]);
                // Luma weights. Pure red 255 gives 0.2126 × 255 = 54.2, which rounds to 54. Alpha
                // is kept as is.
                float rf = 0.2126f * r + 0.7152f * g + 0.0722f * b;
                int v = Math.round(rf);
                // The weights sum to 1, so v already lies in 0..255. The clamp only guards the
                // ends.
                r = MathUtils.clampByte(v);
                g = MathUtils.clampByte(v);
                b = MathUtils.clampByte(v);
                gray[i] = Color.argb(a, r, g, b);
            }

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmpGrayscale.setPixels(gray, 0, width, 0, 0, width, height);
        return bmpGrayscale;
    }

    /**
     * Returns the original image as a 2D array.
     */
    public static int[][] toPixelMatrix(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] rgbValues = new int[width * height];
        bitmap.getPixels(rgbValues, 0, width, 0, 0, width, height);
        int[][] matrix = new int[height][width];

        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                // Keeps the low 8 bits, which is the blue channel. After toGrayscale all three
                // channels are equal, so this is the gray level.
                matrix[i][j] = rgbValues[i * width + j] & 255;
            }
        }
        return matrix;
    }

    /**
     * Returns the hash as a 64-bit string of 1's and 0's for the difference between a pixel and its right-hand neighbor.
     */
    public static String toBitString(int matrix[][]) {
        StringBuffer buf = new StringBuffer();
        int length = matrix.length;
        int width = matrix[0].length;

        // Rows are bounded by the column count minus one, and columns by the row count. The input
        // must therefore have exactly one more column than rows: 9 wide by 8 high gives 8 × 8 = 64
        // bits.
        for (int i = 0; i < width - 1; i++) {
            for (int j = 0; j < length; j++) {
                buf.append(matrix[i][j] < matrix[i][j + 1] ? "1" : "0");
            }
        }
        return buf.toString();
    }

    /**
     * Records the original bitmap size in map before scaling. Returns the 64-character bit string,
     * or null if the bitmap is null or hashing throws.
     */
    public static String computeHash(File file, Bitmap bitmap, Map<String, Integer> map) {
        String result = null;
        if (bitmap != null) {
            map.put("IMAGE_WIDTH", bitmap.getWidth());
            map.put("IMAGE_HEIGHT", bitmap.getHeight());
            try {
                if (map.get("IMAGE_HEIGHT") != null && map.get("IMAGE_WIDTH") != null) {
                    result = toBitString(toPixelMatrix(scaleBitmap(bitmap, 9, 8)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
