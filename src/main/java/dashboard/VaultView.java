/*
 * Adds the two calls only the vault presenter makes to the folder screen: showing subfolders and
 * reloading after a change.
 */
package dashboard;

import java.io.File;
import java.util.List;

import folder.FolderView;

/** The vault home: a folder's view plus the row of its subfolders. */
public interface VaultView extends FolderView {
    void showFolders(List<File> folders);

    /** The folders changed (created, renamed or deleted). */
    void onRefreshRequest();
}
