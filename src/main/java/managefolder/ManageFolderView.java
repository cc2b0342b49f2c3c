/*
 * Receives the folder list to show after each load or folder creation.
 */
package managefolder;

import java.io.File;
import java.util.List;

public interface ManageFolderView {
    void showFolders(List<File> folders);
}
