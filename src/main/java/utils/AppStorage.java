/*
 * A static field that stays null until the activity sets it.
 */
package utils;

/**
 * The vault's storage root (the app's external files folder), set by VaultActivity. The vault
 * folder itself is rootDir + "/.vault".
 */
public class AppStorage {
    public static String rootDir;
}
