/*
 * This presenter drives a ManageFileView: it lists a folder's files and acts on the selected
 * paths, then tells the view to reset its selection after each action. attach must run before any
 * other method, because every method uses the view.
 */
package managefile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import utils.ExportHelper;
import utils.FileHelper;
import utils.ShareHelper;

public class ManageFilePresenterImpl implements ManageFilePresenter {

    private ManageFileView view;

    @Override
    public void attach(ManageFileView view) {
        this.view = view;
    }

    @Override
    public void loadFiles(String folder) {
        view.showFiles(FileHelper.listFiles(folder));
    }

    @Override
    public void deleteFiles(Context context, ArrayList<String> paths) {
        for (String path : paths) {
            new File(path).delete();
        }
        // Deletion runs synchronously on the caller's thread, so the selection can be reset right
        // away.
        view.onSelectionReset();
    }

    /** Moves the files out of the vault in the background, behind the progress dialog. */
    @Override
    public void restoreFiles(Context context, ArrayList<String> paths) {
        view.showProgress();
        // The Handler is bound to the main looper, so the view callbacks run on the UI thread and
        // not on the executor thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            ExportHelper exportHelper = new ExportHelper();
            for (String path : paths) {
                exportHelper.export(context, path);
            }
            // The view gets onFilesMoved and then onSelectionReset, in that order, only once every
            // path has been exported.
            handler.post(() -> {
                view.onFilesMoved();
                view.onSelectionReset();
            });
        });
    }

    @Override
    public void shareFiles(Context context, ArrayList<String> paths) {
        ShareHelper.share(context, paths);
        // The selection is reset as soon as ShareHelper.share returns.
        view.onSelectionReset();
    }
}
