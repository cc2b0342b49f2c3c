/*
 * The contract between the vault screen and its logic. attachView comes first. The screen then
 * asks for the root path, loads folders and files under it, and routes imports, folder creation,
 * folder menus and file taps back through these methods.
 */
package dashboard;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import java.io.File;

public interface VaultPresenter {
    void attachView(VaultView view);

    String getRootPath();

    void loadFolders(Context context, String folder);

    void loadFiles(String folder);

    void importFile(Context context, Uri uri, String name, String folder);

    void createFolder(String parent, String name);

    void showFolderOptions(Context context, FragmentManager fragmentManager, File folder);

    void openFile(Context context, FragmentManager fragmentManager, File file);
}
