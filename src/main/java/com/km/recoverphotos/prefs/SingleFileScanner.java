/*
 * Adds one file to the media store. The constructor connects to the media scanner, the connected
 * callback requests a scan of the file, and the completion callback disconnects. The connection is
 * kept in a field so both callbacks can reach it.
 */
package com.km.recoverphotos.prefs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class SingleFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection connection;
    private File file;

    public SingleFileScanner(Context context, File file) {
        this.file = file;
        this.connection = new MediaScannerConnection(context, this);
        this.connection.connect();
    }

    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        this.connection.scanFile(this.file.getAbsolutePath(), null);
    }

    public void onScanCompleted(String path, Uri uri) {
        this.connection.disconnect();
    }
}
