/*
 * Adds the vault's folder row to the shared folder presenter: listing subfolders, creating them,
 * and a rename or delete menu confirmed through dialogs. Each change ends with
 * view.onRefreshRequest() so the screen reloads. The view is stored both here and in the parent,
 * so attachView must run before any other call. A rename carries the folder's saved position in
 * PinStorage over to its new path.
 */
package dashboard;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.km.recoverphotos.R;

import java.io.File;

import dialogs.DialogHelper;
import folder.FolderPresenterImpl;
import pin.PinStorage;
import utils.AppStorage;
import utils.FileHelper;

/** The folder presenter's file loading, import and opening, plus the vault's folder row. */
public class VaultPresenterImpl extends FolderPresenterImpl implements VaultPresenter {

    /**
     * Typed as VaultView for the vault-only calls, while the parent keeps the same object as a
     * FolderView.
     */
    private VaultView view;

    @Override
    public void attachView(VaultView view) {
        super.attachView(view);
        this.view = view;
    }

    /** The vault folder, created if missing. */
    @Override
    public String getRootPath() {
        // The vault sits under AppStorage.rootDir. mkdirs runs on every call, so the folder exists
        // before any listing or import uses it.
        String root = AppStorage.rootDir + "/.vault";
        new File(root).mkdirs();
        return root;
    }

    @Override
    public void loadFolders(Context context, String folder) {
        // FileHelper.listFolders builds the list, and this presenter only hands it to the view.
        view.showFolders(FileHelper.listFolders(context, folder));
    }

    @Override
    public void createFolder(String parent, String name) {
        // mkdirs also creates missing parents. An existing folder is left as is, and the screen
        // refreshes either way.
        new File(parent, name).mkdirs();
        view.onRefreshRequest();
    }

    /** Rename or delete the folder. */
    @Override
    public void showFolderOptions(Context context, FragmentManager fragmentManager, File folder) {
        // The order of this array fixes the meaning of which in the listener: 0 is rename, and
        // anything else is delete.
        String[] options = {context.getString(R.string.label_rename), context.getString(R.string.label_delete)};
        new AlertDialog.Builder(context)
                .setTitle(folder.getName())
                .setItems(options, (dialog, which) -> {
                    if (which == 0) renameFolder(context, folder);
                    else deleteFolder(context, folder);
                })
                .show();
    }

    private void renameFolder(Context context, File folder) {
        DialogHelper.showInputDialog(context, context.getString(R.string.label_rename_folder), folder.getName(),
                context.getString(R.string.label_rename), context.getString(R.string.label_cancel),
                R.color.button_color, R.color.button_color, true, new DialogHelper.Listener() {
                    @Override
                    public void onConfirm(String input) {
                        // The new name stays in the same parent folder.
                        File target = new File(folder.getParentFile(), input);
                        // An existing target blocks the rename. The pin position is copied only
                        // after renameTo succeeds, keyed by the new absolute path.
                        if (!target.exists() && folder.renameTo(target)) {
                            PinStorage.savePosition(context, target.getAbsolutePath(),
                                    PinStorage.getPosition(context, folder.getAbsolutePath()));
                        }
                        // The refresh runs whether or not the rename happened.
                        view.onRefreshRequest();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void deleteFolder(Context context, File folder) {
        DialogHelper.showDialog(context, context.getString(R.string.delete_folder),
                context.getString(R.string.label_are_you_sure_delete_folder),
                context.getString(R.string.label_delete), context.getString(R.string.label_cancel),
                R.color.button_color, R.color.button_color, true, new DialogHelper.Listener() {
                    @Override
                    public void onConfirm(String input) {
                        // The folder is removed only after the user confirms in the dialog. The
                        // refresh then drops it from the row.
                        FileHelper.delete(folder);
                        view.onRefreshRequest();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
