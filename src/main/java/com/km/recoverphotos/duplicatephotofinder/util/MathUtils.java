/*
 * Integer clamping helpers and a day-based expiry check.
 */
package com.km.recoverphotos.duplicatephotofinder.util;

public class MathUtils {
    /**
     * Clamps value in the range [low, high].
     */
    public static int clamp(int value, int low, int high) {
        return Math.min(high, Math.max(low, value));
    }

    public static int clampByte(int value) {
        return clamp(value, 0, 255);
    }

    /**
     * True once more than interval−1 days have passed: with interval 3, after 2 days.
     */
    public static boolean isExpired(long startedTime, int interval) {
        long current = System.currentTimeMillis() - startedTime;
        long time = 1000 * 60 * 60 * 24L;
        return current > time * (interval - 1);
    }
}
