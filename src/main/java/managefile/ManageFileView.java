/*
 * These are the callbacks the file presenter uses to update the screen's list, progress and
 * selection.
 */
package managefile;

import java.io.File;
import java.util.List;

public interface ManageFileView {
    void showFiles(List<File> files);

    void onFilesMoved();

    void showProgress();

    void onSelectionReset();
}
