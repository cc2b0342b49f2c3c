package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The system property named by property (e.g. "support.base" = http://127.0.0.1:8085), when
     * set, replaces the URL's scheme, host and port, pointing the app at another server.
     */
    public static String serviceUrl(String url, String property) {
        String base = System.getProperty(property);
        return base == null || base.isEmpty() ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", base);
    }
}
