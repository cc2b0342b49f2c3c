/*
 * Holds the back button, RecyclerView and move-here button of activity_move under its root
 * LinearLayout. inflate inflates the layout detached and passes it to bind, which finds each child
 * by id; bind can also wrap a tree inflated some other way.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.km.recoverphotos.R;

/** View binding of activity_move.xml, in the form the build tools generate. */
public final class ActivityMoveBinding {
    private final LinearLayout rootView;
    public final AppCompatTextView backButton;
    public final RecyclerView recyclerView;
    public final Button moveHereButton;

    private ActivityMoveBinding(LinearLayout rootView, AppCompatTextView backButton, RecyclerView recyclerView, Button moveHereButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.recyclerView = recyclerView;
        this.moveHereButton = moveHereButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityMoveBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_move, null, false));
    }

    /**
     * The lookups must follow the constructor's parameter order, which puts the RecyclerView
     * before the Button.
     */
    public static ActivityMoveBinding bind(View rootView) {
        return new ActivityMoveBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.backButton),
                rootView.findViewById(R.id.recyclerView),
                rootView.findViewById(R.id.moveHereButton));
    }
}
