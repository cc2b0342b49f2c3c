/*
 * Inflates activity_main and keeps references to its logo, content area, ad container and the
 * menu, scan, duplicate-scan and vault buttons. All lookups happen once in inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.km.recoverphotos.R;

public final class ActivityMainBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout adContainer;

  public final Button btnDuplicateScan;

  public final Button btnMenu;

  public final Button btnScan;

  public final Button btnVault;

  public final LinearLayout contentLayout;

  public final ImageView imgLogo;

  private ActivityMainBinding(ConstraintLayout rootView, FrameLayout adContainer,
      Button btnDuplicateScan, Button btnMenu, Button btnScan, Button btnVault,
      LinearLayout contentLayout, ImageView imgLogo) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnDuplicateScan = btnDuplicateScan;
    this.btnMenu = btnMenu;
    this.btnScan = btnScan;
    this.btnVault = btnVault;
    this.contentLayout = contentLayout;
    this.imgLogo = imgLogo;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // There is no parent and attachToRoot is false, so the caller attaches getRoot, typically with
    // setContentView.
    View root = inflater.inflate(R.layout.activity_main, null, false);
    // The root must be a ConstraintLayout for the cast to succeed. A missing id gives a null field
    // that fails only when used.
    return new ActivityMainBinding((ConstraintLayout) root, root.findViewById(R.id.ad_container),
        root.findViewById(R.id.btn_duplicate_scan), root.findViewById(R.id.btn_menu),
        root.findViewById(R.id.btn_scan), root.findViewById(R.id.btn_vault),
        root.findViewById(R.id.content_layout), root.findViewById(R.id.img_logo));
  }
}
