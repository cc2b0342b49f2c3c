/*
 * Reuses the parent's layout and listener, then hides the new-folder row once the view is built,
 * so only the import and camera codes can be sent.
 */
package menu;

import android.os.Bundle;
import android.view.View;

import com.km.recoverphotos.R;

/**
 * The add sheet inside a folder: import files and camera only (folders are made at the vault root).
 */
public class FolderMenu extends BottomMenu {

    public static FolderMenu newInstance() {
        return new FolderMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has attached the listener, so the row is hidden rather than
        // removed.
        view.findViewById(R.id.menu_new_folder).setVisibility(View.GONE);
    }
}
