/*
 * Inflates activity_image_preview and keeps references to its toolbar, image view, and confirm and
 * enhance buttons, so an activity looks them up only once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.km.recoverphotos.R;

public final class ActivityImagePreviewBinding {
  private final LinearLayout rootView;

  public final Button btnConfirm;

  public final Button btnEnhance;

  public final ImageView imageView;

  public final Toolbar toolbar;

  private ActivityImagePreviewBinding(LinearLayout rootView, Button btnConfirm, Button btnEnhance,
      ImageView imageView, Toolbar toolbar) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnEnhance = btnEnhance;
    this.imageView = imageView;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityImagePreviewBinding inflate(LayoutInflater inflater) {
    // There is no parent, so the caller attaches getRoot to the window or a container.
    View root = inflater.inflate(R.layout.activity_image_preview, null, false);
    // The root is cast to LinearLayout, and ids not found yield null fields.
    return new ActivityImagePreviewBinding((LinearLayout) root, root.findViewById(R.id.btnConfirm),
        root.findViewById(R.id.btnEnhance), root.findViewById(R.id.imageView),
        root.findViewById(R.id.toolbar));
  }
}
