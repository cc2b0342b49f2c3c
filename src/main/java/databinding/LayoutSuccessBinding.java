/*
 * Wraps an already inflated layout made of a LinearLayout root and a close button;
 * ActivityRefundBinding calls bind with the view found by layout_success.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.km.recoverphotos.R;

public final class LayoutSuccessBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnClose;

    private LayoutSuccessBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose) {
        this.rootView = rootView;
        this.btnClose = btnClose;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root must be a LinearLayout or the cast throws, and the close button is searched for
     * inside it only.
     */
    @NonNull
    public static LayoutSuccessBinding bind(@NonNull View rootView) {
        return new LayoutSuccessBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.btn_close));
    }
}
