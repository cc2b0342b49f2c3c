package pin;

import android.content.Context;

import utils.AppSession;

/**
 * The vault session opened by a correct PIN: the PIN it was opened with and when, kept in shared
 * preferences; the session clock starts from then.
 */
public class PinSession {

    private static final String PREFS = "vault_session";

    public static void saveSession(Context context, String pin) {
        AppSession.lastActiveTime = System.currentTimeMillis();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("pin", pin)
                .putLong("opened_at", AppSession.lastActiveTime)
                .apply();
    }
}
