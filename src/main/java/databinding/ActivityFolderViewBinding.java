/*
 * Holds direct references to the back button, title, file list and add button of
 * activity_folder_view. Both entry points use the same lookups: inflate creates the views, and
 * bind wraps a view tree that already exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

/** View binding of activity_folder_view.xml, in the form the build tools generate. */
public final class ActivityFolderViewBinding {
    private final LinearLayout rootView;
    public final TextView backButton;
    public final TextView title;
    public final RecyclerView fileList;
    public final Button addButton;

    private ActivityFolderViewBinding(LinearLayout rootView, TextView backButton, TextView title,
                                      RecyclerView fileList, Button addButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.title = title;
        this.fileList = fileList;
        this.addButton = addButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFolderViewBinding inflate(LayoutInflater inflater) {
        // Delegates to bind, so lookups are defined in one place. There is no parent, so the
        // caller attaches getRoot.
        return bind(inflater.inflate(R.layout.activity_folder_view, null, false));
    }

    /**
     * Accepts an already inflated root, for example one set by setContentView. The root must be a
     * LinearLayout or the cast throws, and ids not found leave null fields.
     */
    public static ActivityFolderViewBinding bind(View rootView) {
        return new ActivityFolderViewBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.backButton),
                rootView.findViewById(R.id.title),
                rootView.findViewById(R.id.fileList),
                rootView.findViewById(R.id.addButton));
    }
}
