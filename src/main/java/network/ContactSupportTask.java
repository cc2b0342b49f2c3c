/*
 * A form post whose fields are the app's package name, added by FormPostTask, followed by the
 * message.
 */
package network;

import android.content.Context;

/** Sends a contact-form message to the support server; the callbacks run on the main thread. */
public class ContactSupportTask extends FormPostTask {

    /**
     * A public alias of FormPostTask.Callback, which is package-private, so callers outside this
     * package can implement it.
     */
    public interface Callback extends FormPostTask.Callback {
    }

    public ContactSupportTask(Context context, String message, String url, Callback callback) {
        super(context, url, callback);
        fields.put("message", message);
    }
}
