/*
 * Copies files into the RecoveredFiles folder at the root of external storage and leaves the
 * sources untouched. It then asks the media scanner to index the new copies, and the caller picks
 * the message code the result is sent under. Work happens in doInBackground, and the handler
 * message goes out from onPostExecute on the main thread.
 */
package core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import recovered.RecoveredFile;
import utils.FileHelper;

/**
 * Copies the given files into the visible recovery folder and posts {@code code} to the handler
 * with the list of copies made. A file that fails to copy is logged and skipped.
 */
public class RecoverFilesTask extends AsyncTask<Void, Void, ArrayList<File>> {

    /**
     * getRecoveryFolder joins this name to the external storage root.
     */
    public static final String FOLDER_NAME = "RecoveredFiles";

    private final Context context;
    private final List<RecoveredFile> files;
    private final int code;
    private final Handler handler;

    public RecoverFilesTask(Context context, List<RecoveredFile> files, int code, Handler handler) {
        this.context = context.getApplicationContext();
        // A snapshot of the list, so the caller may change or clear its own list once the task
        // starts.
        this.files = new ArrayList<>(files);
        this.code = code;
        this.handler = handler;
    }

    public static File getRecoveryFolder() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
    }

    @Override
    protected ArrayList<File> doInBackground(Void... voids) {
        File folder = getRecoveryFolder();
        // mkdirs leaves an existing folder as it is.
        folder.mkdirs();
        ArrayList<File> copies = new ArrayList<>();
        for (RecoveredFile file : files) {
            File src = new File(file.getPath());
            File dst = FileHelper.freeName(folder, src.getName());
            // The copies list only gets files that copied, so its size may be less than the
            // input's.
            if (FileHelper.copy(src, dst)) {
                copies.add(dst);
            }
        }
        String[] paths = new String[copies.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = copies.get(i).getAbsolutePath();
        }
        // Only the new copies are scanned, which makes them show in media apps. Null MIME types
        // let the scanner infer each type from its file. With a null callback, completion is not
        // reported. An empty array scans nothing.
        MediaScannerConnection.scanFile(context, paths, null, null);
        return copies;
    }

    @Override
    protected void onPostExecute(ArrayList<File> copies) {
        // The caller's code becomes the message's what, and the copies list becomes its obj.
        handler.obtainMessage(code, copies).sendToTarget();
    }
}
