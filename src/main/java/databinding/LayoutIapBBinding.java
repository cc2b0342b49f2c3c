/*
 * Wraps an already inflated purchase layout holding a subscribe button plus price, privacy-policy
 * and terms TextViews. ActivityMenuBinding calls bind with the view found by layout_iap_b, and
 * each lookup then searches only that sub-tree.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.km.recoverphotos.R;

public final class LayoutIapBBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnSubscribe;
    @NonNull
    public final TextView txtPrice;
    @NonNull
    public final TextView txtPrivacyPolicy;
    @NonNull
    public final TextView txtTerms;

    private LayoutIapBBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubscribe,
            @NonNull TextView txtPrice, @NonNull TextView txtPrivacyPolicy,
            @NonNull TextView txtTerms) {
        this.rootView = rootView;
        this.btnSubscribe = btnSubscribe;
        this.txtPrice = txtPrice;
        this.txtPrivacyPolicy = txtPrivacyPolicy;
        this.txtTerms = txtTerms;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shares the txt_price, txt_privacy_policy and txt_terms ids with LayoutIapABinding; scoping
     * the search to rootView keeps each binding on its own copies.
     */
    @NonNull
    public static LayoutIapBBinding bind(@NonNull View rootView) {
        return new LayoutIapBBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.btn_subscribe),
                rootView.findViewById(R.id.txt_price),
                rootView.findViewById(R.id.txt_privacy_policy),
                rootView.findViewById(R.id.txt_terms));
    }
}
