/*
 * Wraps an already inflated purchase layout: free-trial and restore buttons plus price,
 * privacy-policy and terms TextViews. There is only bind, which ActivityMenuBinding calls with the
 * root of the included layout, so every lookup here searches that sub-tree alone.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.km.recoverphotos.R;

public final class LayoutIapABinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnFreeTrial;
    @NonNull
    public final Button btnRestore;
    @NonNull
    public final TextView txtPrice;
    @NonNull
    public final TextView txtPrivacyPolicy;
    @NonNull
    public final TextView txtTerms;

    private LayoutIapABinding(@NonNull LinearLayout rootView, @NonNull Button btnFreeTrial,
            @NonNull Button btnRestore, @NonNull TextView txtPrice,
            @NonNull TextView txtPrivacyPolicy, @NonNull TextView txtTerms) {
        this.rootView = rootView;
        this.btnFreeTrial = btnFreeTrial;
        this.btnRestore = btnRestore;
        this.txtPrice = txtPrice;
        this.txtPrivacyPolicy = txtPrivacyPolicy;
        this.txtTerms = txtTerms;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Because lookups start at rootView, ids such as txt_price that also appear in
     * LayoutIapBBinding's layout resolve to this layout's copy, not the sibling's.
     */
    @NonNull
    public static LayoutIapABinding bind(@NonNull View rootView) {
        return new LayoutIapABinding((LinearLayout) rootView,
                rootView.findViewById(R.id.btn_free_trial),
                rootView.findViewById(R.id.btn_restore),
                rootView.findViewById(R.id.txt_price),
                rootView.findViewById(R.id.txt_privacy_policy),
                rootView.findViewById(R.id.txt_terms));
    }
}
