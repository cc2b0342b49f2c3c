/*
 * Binds activity_menu: a ScrollView root, six buttons and two nested bindings for the included
 * purchase layouts. inflate both builds the tree and does every lookup, and there is no separate
 * bind. The nested layouts are bound by passing the included roots, found by their include ids, to
 * LayoutIapABinding.bind and LayoutIapBBinding.bind, so their views are looked up only inside
 * those sub-trees.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.km.recoverphotos.R;

public final class ActivityMenuBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final Button btnBack;
    @NonNull
    public final Button btnContactUs;
    @NonNull
    public final Button btnRate;
    @NonNull
    public final Button btnRefund;
    @NonNull
    public final Button btnShare;
    @NonNull
    public final Button btnTermsOfService;
    /**
     * The views inside the first included layout are reached through this field, as
     * layoutIapA.btnFreeTrial and so on.
     */
    @NonNull
    public final LayoutIapABinding layoutIapA;
    @NonNull
    public final LayoutIapBBinding layoutIapB;

    private ActivityMenuBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
            @NonNull Button btnContactUs, @NonNull Button btnRate, @NonNull Button btnRefund,
            @NonNull Button btnShare, @NonNull Button btnTermsOfService,
            @NonNull LayoutIapABinding layoutIapA, @NonNull LayoutIapBBinding layoutIapB) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnContactUs = btnContactUs;
        this.btnRate = btnRate;
        this.btnRefund = btnRefund;
        this.btnShare = btnShare;
        this.btnTermsOfService = btnTermsOfService;
        this.layoutIapA = layoutIapA;
        this.layoutIapB = layoutIapB;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * The root is cast to ScrollView, so the layout's top element must be one or the cast throws.
     */
    @NonNull
    public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_menu, null, false);
        // Arguments follow the constructor's order, and the six Button lookups share one type, so
        // swapping two ids would still compile but wire the wrong buttons.
        return new ActivityMenuBinding((ScrollView) root,
                root.findViewById(R.id.btn_back),
                root.findViewById(R.id.btn_contact_us),
                root.findViewById(R.id.btn_rate),
                root.findViewById(R.id.btn_refund),
                root.findViewById(R.id.btn_share),
                root.findViewById(R.id.btn_terms_of_service),
                LayoutIapABinding.bind(root.findViewById(R.id.layout_iap_a)),
                LayoutIapBBinding.bind(root.findViewById(R.id.layout_iap_b)));
    }
}
