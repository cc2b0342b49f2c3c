/*
 * Runs off the main thread, moving each file into the .vault folder under the app's root. It tries
 * a rename first and falls back to copy plus delete. Then, on the main thread, it posts the list
 * of destinations to the handler. The list is copied at construction, so later changes by the
 * caller don't affect the move.
 */
package core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.AppStorage;
import utils.FileHelper;

/**
 * Moves recovered copies into the vault folder (the folder the vault screens list) and posts
 * {@link #MOVED} to the handler with the files now in the vault.
 */
public class MoveToVaultTask extends AsyncTask<Void, Void, ArrayList<File>> {

    /**
     * The message what-value that the receiving handler must check for.
     */
    public static final int MOVED = 4042;

    private final Context context;
    private final List<File> files;
    private final Handler handler;

    public MoveToVaultTask(Context context, List<File> files, Handler handler) {
        // The application context keeps the task from holding on to an activity while it runs.
        this.context = context.getApplicationContext();
        this.files = new ArrayList<>(files);
        this.handler = handler;
    }

    @Override
    protected ArrayList<File> doInBackground(Void... voids) {
        // rootDir is set when the vault screen opens; until then it would be the same folder.
        String root = AppStorage.rootDir != null ? AppStorage.rootDir
                : context.getExternalFilesDir(null).getAbsolutePath();
        File vault = new File(root + "/.vault");
        // mkdirs leaves an existing folder as it is.
        vault.mkdirs();
        ArrayList<File> moved = new ArrayList<>();
        for (File src : files) {
            File dst = FileHelper.freeName(vault, src.getName());
            // renameTo fails across file systems, so copy and delete are used instead. If the copy
            // also fails, the source stays where it is and is left out of the result.
            if (!src.renameTo(dst)) {
                if (!FileHelper.copy(src, dst)) {
                    continue;
                }
                src.delete();
            }
            // Only files whose move or copy succeeded are added, so the result can be shorter than
            // the input.
            moved.add(dst);
        }
        return moved;
    }

    @Override
    protected void onPostExecute(ArrayList<File> moved) {
        // Runs on the main thread. The handler receives the result list as the message's obj.
        handler.obtainMessage(MOVED, moved).sendToTarget();
    }
}
