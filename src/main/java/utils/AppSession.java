/*
 * Static fields shared by every screen; lastActiveTime is zero until a session is saved, and the
 * timeout is one minute.
 */
package utils;

/**
 * The vault's session clock and its scratch folder. lastActiveTime is refreshed when a vault screen
 * opens or is left; after timeoutMillis without it the image viewer asks for the PIN again.
 */
public class AppSession {
    public static long lastActiveTime;
    public static final long timeoutMillis = 60000;
    /** Temp copies (such as the enhancer's input) in a folder of the app's cache. */
    public static final String tempDir = System.getProperty("java.io.tmpdir") + "/vault_temp";
}
