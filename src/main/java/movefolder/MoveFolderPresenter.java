/*
 * The contract for picking a destination folder and moving a file into it, or into the listed
 * folder.
 */
package movefolder;

import android.content.Context;

import java.io.File;

public interface MoveFolderPresenter {
    void attach(MoveFolderView view);

    void loadFolders(String path);

    void moveFile(Context context, String path, File folder);

    void moveHere(Context context);
}
