/*
 * Holds the back button, add button and RecyclerView of activity_manage_folder under its root
 * LinearLayout, each found once by id so callers reach them as fields. inflate builds the view
 * tree and hands it to bind, which does the lookups, and getRoot returns the tree to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.km.recoverphotos.R;

/** View binding of activity_manage_folder.xml, in the form the build tools generate. */
public final class ActivityManageFolderBinding {
    private final LinearLayout rootView;
    public final AppCompatTextView backButton;
    public final AppCompatTextView addButton;
    public final RecyclerView recyclerView;

    private ActivityManageFolderBinding(LinearLayout rootView, AppCompatTextView backButton, AppCompatTextView addButton, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.addButton = addButton;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the caller decides where the root goes.
     */
    public static ActivityManageFolderBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_manage_folder, null, false));
    }

    /**
     * The root must be a LinearLayout or the cast throws ClassCastException; each field holds
     * whatever findViewById returns for its id.
     */
    public static ActivityManageFolderBinding bind(View rootView) {
        return new ActivityManageFolderBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.backButton),
                rootView.findViewById(R.id.addButton),
                rootView.findViewById(R.id.recyclerView));
    }
}
