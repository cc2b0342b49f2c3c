/*
 * The contract for listing a folder's subfolders and adding a new one there.
 */
package managefolder;

import android.content.Context;

public interface ManageFolderPresenter {
    void attach(ManageFolderView view);

    void loadFolders(Context context, String folder);

    void addFolder(Context context);
}
