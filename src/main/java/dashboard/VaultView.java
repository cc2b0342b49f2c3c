package dashboard;

import java.io.File;
import java.util.List;

public interface VaultView {
    void showFolders(List<File> folders);

    void showFiles(List<File> files);

    /** An import has finished. */
    void onFilesDone();

    void openImage(String imagePath);

    void showProgress();

    void refresh();

    /** The folders changed (created, renamed or deleted). */
    void onRefreshRequest();
}
