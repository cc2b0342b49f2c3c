/*
 * Drives one folder screen; attachView must run first, because every method calls into view.
 * Listing runs on the caller's thread. Imports run one at a time, in order, on a single background
 * thread and report back on the main looper through handler.
 */
package folder;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import util.FileStorage;
import utils.FileHelper;

public class FolderPresenterImpl implements FolderPresenter {

    /**
     * With one thread, a second import waits for the first instead of running beside it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FolderView view;

    @Override
    public void attachView(FolderView view) {
        this.view = view;
    }

    @Override
    public void loadFiles(String folder) {
        // The listing is done on the calling thread, not on the executor.
        view.showFiles(FileHelper.listFiles(folder));
    }

    /** Copies the document into the folder in the background, behind the progress dialog. */
    @Override
    public void importFile(Context context, Uri uri, String name, String folder) {
        view.showProgress();
        executor.execute(() -> {
            FileStorage.copyIn(context, uri, name, folder);
            // The copy finished on the executor thread, so onFilesDone is posted to the main
            // looper, where view calls belong.
            handler.post(view::onFilesDone);
        });
    }

    /** Images open in the viewer, other files in an app that shows them. */
    @Override
    public void openFile(Context context, FragmentManager fragmentManager, File file) {
        // A prefix match on the MIME type sends image/png and image/jpeg alike to the viewer; any
        // other type goes to FileStorage.view.
        if (FileStorage.mimeType(file).startsWith("image/")) view.openImage(file.getAbsolutePath());
        else FileStorage.view(context, file);
    }
}
