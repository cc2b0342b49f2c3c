/*
 * Inflates activity_duplicate_scan and keeps direct references to its views: the toolbar, the ad
 * container, the scanning and completed sections, the scan-info panel, the status and count texts,
 * the duplicates list and the delete and background buttons. Unlike the bindings that pass views
 * in, this one does every lookup in its private constructor. inflate is the only way to get an
 * instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

/**
 * View binding of layout/activity_duplicate_scan.xml.
 */
public final class ActivityDuplicateScanBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final Button btnBackground;
    @NonNull
    public final Button btnDeleteAll;
    @NonNull
    public final Button btnDeleteSelected;
    @NonNull
    public final LinearLayout layoutCompleted;
    @NonNull
    public final LinearLayout layoutScanInfo;
    @NonNull
    public final FrameLayout layoutScanning;
    @NonNull
    public final RecyclerView rvDuplicates;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView tvDuplicateCount;
    @NonNull
    public final TextView tvStatus;

    private ActivityDuplicateScanBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        adContainer = rootView.findViewById(R.id.ad_container);
        btnBackground = rootView.findViewById(R.id.btn_background);
        btnDeleteAll = rootView.findViewById(R.id.btn_delete_all);
        btnDeleteSelected = rootView.findViewById(R.id.btn_delete_selected);
        layoutCompleted = rootView.findViewById(R.id.layout_completed);
        layoutScanInfo = rootView.findViewById(R.id.layout_scan_info);
        layoutScanning = rootView.findViewById(R.id.layout_scanning);
        rvDuplicates = rootView.findViewById(R.id.rv_duplicates);
        toolbar = rootView.findViewById(R.id.toolbar);
        tvDuplicateCount = rootView.findViewById(R.id.tv_duplicate_count);
        tvStatus = rootView.findViewById(R.id.tv_status);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDuplicateScanBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent and attachToRoot is false, so getRoot must be attached by the caller.
        // The cast requires the layout's root to be a LinearLayout.
        return new ActivityDuplicateScanBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_duplicate_scan, null, false));
    }
}
