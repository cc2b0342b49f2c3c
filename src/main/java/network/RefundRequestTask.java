package network;

import android.content.Context;

/** Sends a subscription refund request to the support server; the callbacks run on the main thread. */
public class RefundRequestTask extends FormPostTask {

    public interface Callback {
        void onStart();

        void onSuccess(String message);

        void onError(int errorCode);
    }

    private final Callback callback;

    public RefundRequestTask(Context context, String email, String details, String url,
                             Callback callback) {
        super(context, url);
        fields.put("email", email);
        fields.put("details", details);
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
