/*
 * Holds the ten views of activity_vault under its LinearLayout root, two RecyclerViews among them.
 * inflate inflates the layout without a parent and passes the tree to bind, which finds each view
 * by id. bind can also wrap a root inflated elsewhere, and getRoot returns the tree to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

/** View binding of activity_vault.xml, in the form the build tools generate. */
public final class ActivityVaultBinding {
    private final LinearLayout rootView;
    public final TextView exitButton;
    public final TextView settingsButton;
    /**
     * folderList and fileList are separate RecyclerViews, and each needs its own adapter and
     * layout manager before it shows anything.
     */
    public final RecyclerView folderList;
    public final Button manageFoldersButton;
    public final Button manageFilesButton;
    public final Button importButton;
    public final Button addButton;
    /**
     * fileContent, fileList and emptyView are each found by id on their own, and findViewById
     * searches the whole tree, so none has to be a direct child of the root.
     */
    public final FrameLayout fileContent;
    public final RecyclerView fileList;
    public final TextView emptyView;

    private ActivityVaultBinding(LinearLayout rootView, TextView exitButton, TextView settingsButton,
                                 RecyclerView folderList, Button manageFoldersButton, Button manageFilesButton,
                                 Button importButton, Button addButton, FrameLayout fileContent,
                                 RecyclerView fileList, TextView emptyView) {
        this.rootView = rootView;
        this.exitButton = exitButton;
        this.settingsButton = settingsButton;
        this.folderList = folderList;
        this.manageFoldersButton = manageFoldersButton;
        this.manageFilesButton = manageFilesButton;
        this.importButton = importButton;
        this.addButton = addButton;
        this.fileContent = fileContent;
        this.fileList = fileList;
        this.emptyView = emptyView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityVaultBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_vault, null, false));
    }

    /**
     * Arguments must keep the constructor's order. The two TextViews come first and the four
     * Buttons sit between folderList and fileContent, so swapping two ids of the same type would
     * compile and wire the wrong views.
     */
    public static ActivityVaultBinding bind(View rootView) {
        return new ActivityVaultBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.exitButton),
                rootView.findViewById(R.id.settingsButton),
                rootView.findViewById(R.id.folderList),
                rootView.findViewById(R.id.manageFoldersButton),
                rootView.findViewById(R.id.manageFilesButton),
                rootView.findViewById(R.id.importButton),
                rootView.findViewById(R.id.addButton),
                rootView.findViewById(R.id.fileContent),
                rootView.findViewById(R.id.fileList),
                rootView.findViewById(R.id.emptyView));
    }
}
