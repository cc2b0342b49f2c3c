/*
 * Binds activity_permission: the root LinearLayout, the understood button and an appcompat
 * Toolbar, found by id right after a detached inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.km.recoverphotos.R;

public final class ActivityPermissionBinding {
  private final LinearLayout rootView;

  public final Button btnUnderstood;

  public final Toolbar toolbar;

  private ActivityPermissionBinding(LinearLayout rootView, Button btnUnderstood, Toolbar toolbar) {
    this.rootView = rootView;
    this.btnUnderstood = btnUnderstood;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no bind method, so only trees inflated here get wrapped; the view with id toolbar
   * must be the androidx.appcompat Toolbar class or the assignment fails at runtime.
   */
  public static ActivityPermissionBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_permission, null, false);
    return new ActivityPermissionBinding((LinearLayout) root,
        root.findViewById(R.id.btn_understood), root.findViewById(R.id.toolbar));
  }
}
