/*
 * Binds activity_onboarding: its root LinearLayout, the next button and a ViewPager2, both found
 * by id straight after a detached inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.km.recoverphotos.R;

public final class ActivityOnboardingBinding {
  private final LinearLayout rootView;

  public final Button btnNext;

  public final ViewPager2 viewPager;

  private ActivityOnboardingBinding(LinearLayout rootView, Button btnNext, ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.viewPager = viewPager;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root must be a LinearLayout or the cast throws; no parent is given, so the caller attaches
   * the tree itself.
   */
  public static ActivityOnboardingBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_onboarding, null, false);
    return new ActivityOnboardingBinding((LinearLayout) root,
        root.findViewById(R.id.btn_next), root.findViewById(R.id.view_pager));
  }
}
