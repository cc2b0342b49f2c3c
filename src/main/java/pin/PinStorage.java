/*
 * Static helpers over one private SharedPreferences file. The PIN is kept under one key and the
 * set of known folder paths under another, with one integer per folder stored under "position_"
 * plus its path. Writes use apply, so memory changes at once and the write to disk happens later.
 */
package pin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The vault's stored PIN, the folders created in it and each folder's saved list position.
 */
public class PinStorage {

    private static final String PREFS = "vault_prefs";
    private static final String KEY_PIN = "pin";
    private static final String KEY_FOLDERS = "folders";
    private static final String POSITION_PREFIX = "position_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A null pin clears the stored one. */
    public static void savePin(Context context, String pin) {
        prefs(context).edit().putString(KEY_PIN, pin).apply();
    }

    /** Null when no PIN is stored. */
    public static String loadPin(Context context) {
        return prefs(context).getString(KEY_PIN, null);
    }

    /** Records a new folder; it is placed after the folders already known. */
    public static void addFolder(Context context, String path) {
        // The stored set is copied first, because the instance SharedPreferences returns must not
        // be modified.
        Set<String> folders = new HashSet<>(prefs(context).getStringSet(KEY_FOLDERS, new HashSet<>()));
        // A folder that is already recorded keeps its position.
        if (folders.contains(path)) return;
        int next = 0;
        // The new position is one past the highest saved one: with positions 0 and 2 it gets 3,
        // and with no folders it gets 0.
        for (String folder : folders) {
            next = Math.max(next, getPosition(context, folder) + 1);
        }
        savePosition(context, path, next);
    }

    public static void savePosition(Context context, String path, int position) {
        Set<String> folders = new HashSet<>(prefs(context).getStringSet(KEY_FOLDERS, new HashSet<>()));
        // Saving a position also registers the path, so every folder that has a position is in the
        // set.
        folders.add(path);
        // The set and the position go in one edit, so they are applied together.
        prefs(context).edit().putStringSet(KEY_FOLDERS, folders)
                .putInt(POSITION_PREFIX + path, position).apply();
    }

    /** Integer.MAX_VALUE for a folder without a saved position, so it sorts last. */
    public static int getPosition(Context context, String path) {
        return prefs(context).getInt(POSITION_PREFIX + path, Integer.MAX_VALUE);
    }
}
