package dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.km.recoverphotos.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import dialogs.DialogHelper;
import pin.PinStorage;
import util.FileStorage;
import utils.AppStorage;
import utils.FileHelper;

public class VaultPresenterImpl implements VaultPresenter {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VaultView view;

    @Override
    public void attachView(VaultView view) {
        this.view = view;
    }

    /** The vault folder, created if missing. */
    @Override
    public String getRootPath() {
        String root = AppStorage.rootDir + "/.vault";
        new File(root).mkdirs();
        return root;
    }

    @Override
    public void loadFolders(Context context, String folder) {
        view.showFolders(FileHelper.listFolders(context, folder));
    }

    @Override
    public void loadFiles(String folder) {
        view.showFiles(FileHelper.listFiles(folder));
    }

    /** Copies the document into the folder in the background, behind the progress dialog. */
    @Override
    public void importFile(Context context, Uri uri, String name, String folder) {
        view.showProgress();
        executor.execute(() -> {
            FileStorage.copyIn(context, uri, name, folder);
            handler.post(view::onFilesDone);
        });
    }

    @Override
    public void createFolder(String parent, String name) {
        new File(parent, name).mkdirs();
        view.onRefreshRequest();
    }

    /** Rename or delete the folder. */
    @Override
    public void showFolderOptions(Context context, FragmentManager fragmentManager, File folder) {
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
                        File target = new File(folder.getParentFile(), input);
                        if (!target.exists() && folder.renameTo(target)) {
                            PinStorage.savePosition(context, target.getAbsolutePath(),
                                    PinStorage.getPosition(context, folder.getAbsolutePath()));
                        }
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
                        FileHelper.delete(folder);
                        view.onRefreshRequest();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Images open in the viewer, other files in an app that shows them. */
    @Override
    public void openFile(Context context, FragmentManager fragmentManager, File file) {
        if (FileStorage.mimeType(file).startsWith("image/")) view.openImage(file.getAbsolutePath());
        else FileStorage.view(context, file);
    }
}
