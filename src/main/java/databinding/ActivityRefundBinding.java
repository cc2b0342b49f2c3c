/*
 * Binds activity_refund: back and submit buttons, the details and email text fields and an
 * included success layout, under a LinearLayout root. inflate inflates the layout detached, finds
 * the direct views by id and binds the include through LayoutSuccessBinding.bind, so its close
 * button is reached as layoutSuccess.btnClose.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.km.recoverphotos.R;

public final class ActivityRefundBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnBack;
    @NonNull
    public final Button btnSubmit;
    @NonNull
    public final EditText etDetails;
    @NonNull
    public final EditText etEmail;
    @NonNull
    public final LayoutSuccessBinding layoutSuccess;

    private ActivityRefundBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
            @NonNull Button btnSubmit, @NonNull EditText etDetails, @NonNull EditText etEmail,
            @NonNull LayoutSuccessBinding layoutSuccess) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnSubmit = btnSubmit;
        this.etDetails = etDetails;
        this.etEmail = etEmail;
        this.layoutSuccess = layoutSuccess;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The include is found by its include id, layout_success, and that view becomes the nested
     * binding's root, so it must be a LinearLayout.
     */
    @NonNull
    public static ActivityRefundBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_refund, null, false);
        return new ActivityRefundBinding((LinearLayout) root,
                root.findViewById(R.id.btn_back),
                root.findViewById(R.id.btn_submit),
                root.findViewById(R.id.et_details),
                root.findViewById(R.id.et_email),
                LayoutSuccessBinding.bind(root.findViewById(R.id.layout_success)));
    }
}
