/*
 * This presenter backs the folder screen. loadFolders remembers the folder it listed, and
 * addFolder later creates the new folder inside that remembered one, so loadFolders must run
 * before addFolder. After creating a folder, the presenter records it in PinStorage and lists the
 * same parent again.
 */
package managefolder;

import android.content.Context;

import com.km.recoverphotos.R;

import java.io.File;

import dialogs.DialogHelper;
import pin.PinStorage;
import utils.FileHelper;

public class ManageFolderPresenterImpl implements ManageFolderPresenter {

    private ManageFolderView view;
    /**
     * The parent folder of the last listing; it stays null until loadFolders runs.
     */
    private String folder;

    @Override
    public void attach(ManageFolderView view) {
        this.view = view;
    }

    @Override
    public void loadFolders(Context context, String folder) {
        this.folder = folder;
        view.showFolders(FileHelper.listFolders(context, folder));
    }

    /** Asks for a name, creates the folder in the listed one, records it last in the order and reloads. */
    @Override
    public void addFolder(Context context) {
        DialogHelper.showInputDialog(context, context.getString(R.string.label_create_new_folder), "",
                context.getString(R.string.label_create), context.getString(R.string.label_cancel),
                R.color.button_color, R.color.button_color, true, new DialogHelper.Listener() {
                    @Override
                    public void onConfirm(String input) {
                        // The typed name is used as entered, relative to the remembered folder;
                        // mkdirs also creates any missing parents.
                        File created = new File(folder, input);
                        created.mkdirs();
                        // The absolute path is the key under which PinStorage keeps the folder's
                        // position.
                        PinStorage.addFolder(context, created.getAbsolutePath());
                        // Listing the same parent again makes the new folder appear.
                        loadFolders(context, folder);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
