/*
 * The contract between a folder screen and its logic: the screen attaches itself, then asks for
 * files in a folder to be listed, imported or opened.
 */
package folder;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import java.io.File;

public interface FolderPresenter {
    void attachView(FolderView view);

    void loadFiles(String folder);

    void importFile(Context context, Uri uri, String name, String folder);

    void openFile(Context context, FragmentManager fragmentManager, File file);
}
