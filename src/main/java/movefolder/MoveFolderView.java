/*
 * Shows destination folders and receives the chosen folder with its list position.
 */
package movefolder;

import java.io.File;
import java.util.List;

public interface MoveFolderView {
    void showFolders(List<File> folders);

    void moveFilesTo(File folder, int position);
}
