/*
 * The base for the support forms. Subclasses add fields in their constructors; execute then
 * URL-encodes the fields into a body, posts it and reads the reply. Fields keep their insertion
 * order, starting with "app". The reply body is held in a field between the background step and
 * onPostExecute, which picks the callback by status.
 */
package network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import utils.NetworkUtils;

/**
 * Posts form fields to a support URL on a background thread and calls back on the main thread:
 * onSuccess with the answer's body for HTTP 200, else onError with the status (-1 when no answer
 * came).
 */
abstract class FormPostTask extends AsyncTask<Void, Void, Integer> {

    /** What the Callback of each form task has. */
    interface Callback {
        void onStart();

        void onSuccess(String message);

        void onError(int errorCode);
    }

    private final String url;
    private final Callback callback;
    /**
     * The map keeps insertion order, so the body lists fields in the order they were put. Keys are
     * appended as they are, while values are URL-encoded: a value "a b&c" becomes a+b%26c.
     */
    final Map<String, String> fields = new LinkedHashMap<>();
    /**
     * Written on the background thread and read in onPostExecute; for a status of 400 or more it
     * holds the error body.
     */
    private String reply;

    FormPostTask(Context context, String url, Callback callback) {
        this.url = url;
        this.callback = callback;
        fields.put("app", context.getPackageName());
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the request starts.
        callback.onStart();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // An ampersand goes before every field except the first.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(NetworkUtils.serviceUrl(url, "support.base")).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput lets the request carry the encoded body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A status of 400 or more has its body on the error stream, where getInputStream would
            // throw. getErrorStream can return null, hence the check below.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // Appends each chunk until read returns -1 at end of stream.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        answer.write(buffer, 0, n);
                    }
                }
            }
            // An empty body gives an empty reply string.
            reply = answer.toString("UTF-8");
            connection.disconnect();
            return code;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer code) {
        // Only 200 counts as success; for example, 201 or 404 goes to onError with that status.
        if (code == HttpURLConnection.HTTP_OK) {
            callback.onSuccess(reply);
        } else {
            callback.onError(code);
        }
    }
}
