/*
 * Shows an onboarding pager with a dots indicator and leaves through openMainActivity in three
 * ways: tapping Next on the last page, selecting a page index above 2, or pressing Back. Each exit
 * marks onboarding as shown, starts MainActivity with the isFromOnBoarding flag and finishes this
 * screen.
 */
package com.km.recoverphotos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.km.recoverphotos.views.OnboardingAdapter;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import databinding.ActivityOnboardingBinding;

import abtest.AbTestHelper;

public class OnBoardingActivity extends AppCompatActivity {

    private ActivityOnboardingBinding binding;

    /**
     * Records that onboarding was shown before MainActivity starts; finish() removes this screen
     * so Back from MainActivity does not return to it.
     */
    private void openMainActivity() {
        AbTestHelper.setOnboardingShown(this, true);
        Intent intent = new Intent(this, MainActivity.class).putExtra("isFromOnBoarding", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        OnboardingAdapter adapter = new OnboardingAdapter(this, this);

        ViewPager2 vpIntro = binding.viewPager;
        vpIntro.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one built and attached, not only the
        // visible page.
        vpIntro.setOffscreenPageLimit(2);

        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
        dotsIndicator.setViewPager2(vpIntro);

        vpIntro.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Selecting any index above 2, for example 3, leaves onboarding at once, whether
                // by swiping or by Next.
                if (position > 2) {
                    openMainActivity();
                }
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        binding.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next advances to the last page; on the last page it opens MainActivity.
                if (vpIntro.getCurrentItem() + 1 < adapter.getItemCount()) {
                    // With 3 pages, Next at index 1 moves to 2; at index 2, 2 + 1 is not below 3,
                    // so the else branch opens MainActivity.
                    vpIntro.setCurrentItem(vpIntro.getCurrentItem() + 1);
                } else {
                    openMainActivity();
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back does not close the app; it skips the remaining pages and exits the same way as
        // finishing onboarding.
        openMainActivity();
    }
}
