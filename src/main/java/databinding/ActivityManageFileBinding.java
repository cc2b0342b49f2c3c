/*
 * Holds direct references to activity_manage_file's back and select-all controls, its list, and
 * the move, delete, restore and share actions. inflate creates the view tree and bind wraps an
 * existing one, and both share a single set of lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.km.recoverphotos.R;

/** View binding of activity_manage_file.xml, in the form the build tools generate. */
public final class ActivityManageFileBinding {
    private final LinearLayout rootView;
    public final AppCompatTextView backButton;
    public final AppCompatTextView selectAllButton;
    public final RecyclerView recyclerView;
    public final AppCompatTextView moveButton;
    public final AppCompatTextView deleteButton;
    public final AppCompatTextView restoreButton;
    public final AppCompatTextView shareButton;

    /**
     * Takes the views already found, so the field types must match what bind passes in.
     */
    private ActivityManageFileBinding(LinearLayout rootView, AppCompatTextView backButton, AppCompatTextView selectAllButton, RecyclerView recyclerView, AppCompatTextView moveButton, AppCompatTextView deleteButton, AppCompatTextView restoreButton, AppCompatTextView shareButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.selectAllButton = selectAllButton;
        this.recyclerView = recyclerView;
        this.moveButton = moveButton;
        this.deleteButton = deleteButton;
        this.restoreButton = restoreButton;
        this.shareButton = shareButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityManageFileBinding inflate(LayoutInflater inflater) {
        // Delegates to bind, so the ids are listed in one place. There is no parent, so the caller
        // attaches getRoot.
        return bind(inflater.inflate(R.layout.activity_manage_file, null, false));
    }

    /**
     * The root must be a LinearLayout or the cast throws. Each action view is fetched as an
     * AppCompatTextView, and an id not found leaves its field null.
     */
    public static ActivityManageFileBinding bind(View rootView) {
        return new ActivityManageFileBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.backButton),
                rootView.findViewById(R.id.selectAllButton),
                rootView.findViewById(R.id.recyclerView),
                rootView.findViewById(R.id.moveButton),
                rootView.findViewById(R.id.deleteButton),
                rootView.findViewById(R.id.restoreButton),
                rootView.findViewById(R.id.shareButton));
    }
}
