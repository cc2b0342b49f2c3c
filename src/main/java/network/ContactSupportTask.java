package network;

import android.content.Context;

/** Sends a contact-form message to the support server; the callbacks run on the main thread. */
public class ContactSupportTask extends FormPostTask {

    public interface Callback {
        void onStart();

        void onError(int errorCode);

        void onSuccess(String message);
    }

    private final Callback callback;

    public ContactSupportTask(Context context, String message, String url, Callback callback) {
        super(context, url);
        fields.put("message", message);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (code == 200) {
            callback.onSuccess(reply);
        } else {
            callback.onError(code);
        }
    }
}
