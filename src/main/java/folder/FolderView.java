/*
 * Callbacks FolderPresenterImpl makes on its screen; onFilesDone arrives on the main thread after
 * a showProgress.
 */
package folder;

import java.io.File;
import java.util.List;

public interface FolderView {
    void showFiles(List<File> files);

    /** An import has finished. */
    void onFilesDone();

    void openImage(String imagePath);

    void showProgress();

    void refresh();
}
