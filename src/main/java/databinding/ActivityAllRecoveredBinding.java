/*
 * Inflates activity_all_recovered and keeps direct references to its views, so an activity looks
 * each one up only once. getRoot returns the view to pass to setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

public final class ActivityAllRecoveredBinding {
  private final CoordinatorLayout rootView;

  public final FrameLayout adContainer;

  public final Button btnRecover;

  public final CoordinatorLayout rootLayout;

  public final RecyclerView rvFiles;

  public final Toolbar toolbar;

  private ActivityAllRecoveredBinding(CoordinatorLayout rootView, FrameLayout adContainer,
      Button btnRecover, CoordinatorLayout rootLayout, RecyclerView rvFiles, Toolbar toolbar) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnRecover = btnRecover;
    this.rootLayout = rootLayout;
    this.rvFiles = rvFiles;
    this.toolbar = toolbar;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityAllRecoveredBinding inflate(LayoutInflater inflater) {
    // There is no parent and attachToRoot is false, so the root's layout params are not resolved
    // against a container. The caller attaches getRoot itself.
    View root = inflater.inflate(R.layout.activity_all_recovered, null, false);
    // rootView and rootLayout are the same object. findViewById returns null for an id that isn't
    // in the layout, and that null surfaces only when the field is used.
    return new ActivityAllRecoveredBinding((CoordinatorLayout) root,
        root.findViewById(R.id.adContainer), root.findViewById(R.id.btnRecover),
        (CoordinatorLayout) root, root.findViewById(R.id.rvFiles), root.findViewById(R.id.toolbar));
  }
}
