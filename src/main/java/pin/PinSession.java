/*
 * Starting a session only stamps AppSession.lastActiveTime with the current wall-clock time in
 * milliseconds.
 */
package pin;

import android.content.Context;

import utils.AppSession;

/**
 * The vault session opened by a correct PIN: the session clock starts from then.
 */
public class PinSession {

    public static void saveSession(Context context, String pin) {
        AppSession.lastActiveTime = System.currentTimeMillis();
    }
}
