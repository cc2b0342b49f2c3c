/*
 * The contract for the file screen's presenter: attach a view first, then load a folder's files
 * and delete, restore or share the selected paths.
 */
package managefile;

import android.content.Context;

import java.util.ArrayList;

public interface ManageFilePresenter {
    void attach(ManageFileView view);

    void loadFiles(String folder);

    void deleteFiles(Context context, ArrayList<String> paths);

    void restoreFiles(Context context, ArrayList<String> paths);

    void shareFiles(Context context, ArrayList<String> paths);
}
