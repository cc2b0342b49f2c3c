/*
 * Inflates activity_contact_us and keeps direct references to its back and submit buttons, the
 * message field with its TextInputLayout, and a nested binding for the included success layout.
 * All lookups happen once inside inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.km.recoverphotos.R;

public final class ActivityContactUsBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnBack;
    @NonNull
    public final Button btnSubmit;
    @NonNull
    public final TextInputEditText etMessage;
    /**
     * A binding of its own for the included layout, so its inner views are reached through it
     * rather than through this class.
     */
    @NonNull
    public final LayoutSuccessBinding layoutSuccess;
    @NonNull
    public final TextInputLayout tilMessage;

    private ActivityContactUsBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
            @NonNull Button btnSubmit, @NonNull TextInputEditText etMessage,
            @NonNull LayoutSuccessBinding layoutSuccess, @NonNull TextInputLayout tilMessage) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnSubmit = btnSubmit;
        this.etMessage = etMessage;
        this.layoutSuccess = layoutSuccess;
        this.tilMessage = tilMessage;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityContactUsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the caller attaches getRoot, typically with setContentView.
        View root = inflater.inflate(R.layout.activity_contact_us, null, false);
        // The root is cast to LinearLayout, and a different root type throws ClassCastException
        // here. LayoutSuccessBinding.bind receives the view found under layout_success, so that id
        // must be present in the layout.
        return new ActivityContactUsBinding((LinearLayout) root,
                root.findViewById(R.id.btn_back),
                root.findViewById(R.id.btn_submit),
                root.findViewById(R.id.et_message),
                LayoutSuccessBinding.bind(root.findViewById(R.id.layout_success)),
                root.findViewById(R.id.til_message));
    }
}
