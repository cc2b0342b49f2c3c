/*
 * A form post that sends the app, email and details fields in that order; its Callback is a public
 * alias of the package-private FormPostTask.Callback.
 */
package network;

import android.content.Context;

/** Sends a subscription refund request to the support server; the callbacks run on the main thread. */
public class RefundRequestTask extends FormPostTask {

    public interface Callback extends FormPostTask.Callback {
    }

    public RefundRequestTask(Context context, String email, String details, String url,
                             Callback callback) {
        super(context, url, callback);
        fields.put("email", email);
        fields.put("details", details);
    }
}
