/*
 * Runs one enhancement round trip as an AsyncTask, calling the Callback from onPreExecute,
 * onProgressUpdate and onPostExecute on the main thread. The background step either reuses an
 * existing result or uploads the image and streams the answer into a ".part" file that is then
 * renamed into place. It then decodes the original as a bitmap for onSuccess. Upload percentages
 * reach onProgress through publishProgress.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads an image to the enhancer service (the POST body is the image file) and writes the
 * enhanced copy the service answers into outDir under the image's own name. A copy already there
 * is used as it is: no request is sent and onStart is not called.
 * The system property "enhancer.base" (e.g. http://127.0.0.1:8089), when set, replaces the
 * scheme, host and port of the service URL; its path stays.
 */
public class EnhanceTask extends AsyncTask<Void, Integer, Integer> {

    public interface Callback {
        void onSuccess(Bitmap originalBitmap, String modifiedImagePath);

        void onStart();

        /** errorCode: the service's HTTP status, or -1 when the request or a file failed. */
        void onError(int errorCode);

        /** Percent of the image uploaded. */
        void onProgress(int value);
    }

    private static final int ERROR_IO = -1;

    private final File image;
    /**
     * The result path is outDir plus the image's name, so images with the same name in different
     * folders share one result file.
     */
    private final File result;
    private final Callback callback;
    private final String url;
    /**
     * Decoded on the background thread for onSuccess; it stays null when the status is not 200.
     */
    private Bitmap originalBitmap;

    public EnhanceTask(String imagePath, String outDir, Callback callback, String url) {
        this.image = new File(imagePath);
        this.result = new File(outDir, image.getName());
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        if (!result.exists()) {
            callback.onStart();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A cached result counts as HTTP 200, so it takes the same path as a fresh upload.
        int code = result.exists() ? HttpURLConnection.HTTP_OK : upload();
        if (code == HttpURLConnection.HTTP_OK) {
            // Decoding happens here and not in onPostExecute, which keeps it off the main thread.
            originalBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        }
        return code;
    }

    private int upload() {
        // The answer goes to a sibling .part file first, so a half-received result never sits
        // under the real name, where the existence check would take it as finished.
        File part = new File(result.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(NetworkUtils.serviceUrl(url, "enhancer.base")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            long total = image.length();
            // Fixed-length streaming sends the file without buffering all of it in memory, and
            // requires exactly total bytes to be written.
            connection.setFixedLengthStreamingMode(total);
            try (InputStream in = new FileInputStream(image); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long sent = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // The percent is computed as a long before the cast: 8192 of 32768 bytes sent
                    // gives 25.
                    publishProgress((int) (sent * 100 / total));
                }
            }
            int code = connection.getResponseCode();
            // A status other than 200 is returned as it is, and no answer body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false instead of throwing, and that failure is
            // mapped to -1.
            return part.renameTo(result) ? code : ERROR_IO;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partial answer so that it is not left next to the result.
            part.delete();
            return ERROR_IO;
        } finally {
            if (connection != null) {
                // finally disconnects on every return path, including the early return for a
                // status other than 200.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer code) {
        if (code == HttpURLConnection.HTTP_OK) {
            callback.onSuccess(originalBitmap, result.getAbsolutePath());
        } else {
            callback.onError(code);
        }
    }
}
