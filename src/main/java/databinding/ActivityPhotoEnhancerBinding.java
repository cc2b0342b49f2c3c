/*
 * Binds activity_photo_enhancer: a SplitImageView from the splitimageview library, compare and
 * result buttons and a Toolbar, under a LinearLayout root. inflate inflates the layout detached
 * and looks up all four children by id in one step.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.alihafizji.splitimageview.SplitImageView;
import com.km.recoverphotos.R;

public final class ActivityPhotoEnhancerBinding {
  private final LinearLayout rootView;

  public final SplitImageView beforeAfterView;

  public final Button btnCompare;

  public final Button btnResult;

  public final Toolbar toolbar;

  private ActivityPhotoEnhancerBinding(LinearLayout rootView, SplitImageView beforeAfterView,
      Button btnCompare, Button btnResult, Toolbar toolbar) {
    this.rootView = rootView;
    this.beforeAfterView = beforeAfterView;
    this.btnCompare = btnCompare;
    this.btnResult = btnResult;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup's type is inferred from its constructor parameter, so a layout element of another
   * class fails at runtime with ClassCastException, not at compile time.
   */
  public static ActivityPhotoEnhancerBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_photo_enhancer, null, false);
    return new ActivityPhotoEnhancerBinding((LinearLayout) root,
        root.findViewById(R.id.before_after_view), root.findViewById(R.id.btn_compare),
        root.findViewById(R.id.btn_result), root.findViewById(R.id.toolbar));
  }
}
