/*
 * The move screen's presenter: loadFolders records the listed path, and moveHere later hands that
 * path to the view as the destination.
 */
package movefolder;

import android.content.Context;

import java.io.File;

import utils.FileHelper;

public class MoveFolderPresenterImpl implements MoveFolderPresenter {

    private MoveFolderView view;
    /**
     * Set by loadFolders and needed by moveHere, so loadFolders must run first.
     */
    private String folderPath;

    @Override
    public void attach(MoveFolderView view) {
        this.view = view;
    }

    /** The folders in path, by name. */
    @Override
    public void loadFolders(String path) {
        folderPath = path;
        view.showFolders(FileHelper.listFolders(null, path));
    }

    @Override
    public void moveFile(Context context, String path, File folder) {
        // The move runs synchronously on the caller's thread, and the view is not notified.
        FileHelper.move(new File(path), folder);
    }

    /** "Move here": the listed folder itself (the vault root) is the destination. */
    @Override
    public void moveHere(Context context) {
        view.moveFilesTo(new File(folderPath), 0);
    }
}
