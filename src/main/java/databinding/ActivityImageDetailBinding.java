/*
 * Inflates activity_image_detail and keeps references to its image, its list, its four detail
 * texts (date, path, resolution, size) and its back, delete and enhance buttons. The lookups run
 * once in the private constructor, and inflate is the only way to create an instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

/**
 * View binding of layout/activity_image_detail.xml.
 */
public final class ActivityImageDetailBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnBack;
    @NonNull
    public final Button btnDelete;
    @NonNull
    public final Button btnEnhance;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView txtDate;
    @NonNull
    public final TextView txtPath;
    @NonNull
    public final TextView txtResolution;
    @NonNull
    public final TextView txtSize;

    private ActivityImageDetailBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        btnBack = rootView.findViewById(R.id.btn_back);
        btnDelete = rootView.findViewById(R.id.btn_delete);
        btnEnhance = rootView.findViewById(R.id.btn_enhance);
        imageView = rootView.findViewById(R.id.image_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        txtDate = rootView.findViewById(R.id.txt_date);
        txtPath = rootView.findViewById(R.id.txt_path);
        txtResolution = rootView.findViewById(R.id.txt_resolution);
        txtSize = rootView.findViewById(R.id.txt_size);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityImageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent and attachToRoot is false, so the caller attaches getRoot. The
        // layout's root must be a LinearLayout for the cast.
        return new ActivityImageDetailBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_image_detail, null, false));
    }
}
