/*
 * Binds in_app_purchase_options: dismiss and purchase buttons, a close ImageView and a price
 * TextView under a LinearLayout root. inflate inflates the layout detached and finds the four
 * views by id in one step. With no bind method, the binding only wraps trees it inflated itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.km.recoverphotos.R;

public final class InAppPurchaseOptionsBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnDismiss;
    @NonNull
    public final Button btnPurchase;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final TextView tvPrice;

    private InAppPurchaseOptionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnDismiss,
            @NonNull Button btnPurchase, @NonNull ImageView ivClose, @NonNull TextView tvPrice) {
        this.rootView = rootView;
        this.btnDismiss = btnDismiss;
        this.btnPurchase = btnPurchase;
        this.ivClose = ivClose;
        this.tvPrice = tvPrice;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's own layout_ attributes are not turned into layout params; the
     * container the caller adds it to supplies them.
     */
    @NonNull
    public static InAppPurchaseOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.in_app_purchase_options, null, false);
        return new InAppPurchaseOptionsBinding((LinearLayout) root,
                root.findViewById(R.id.btn_dismiss),
                root.findViewById(R.id.btn_purchase),
                root.findViewById(R.id.iv_close),
                root.findViewById(R.id.tv_price));
    }
}
