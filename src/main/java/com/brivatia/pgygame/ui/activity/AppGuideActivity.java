/*
 * Runs a three-page onboarding pager and then opens GameMainActivity and closes itself. Pages come
 * from guideLayouts, and each one has its logo resized to the screen height. The adapter also
 * listens for page changes. On a page change it moves the enabled state along a row of indicator
 * dots. It also swaps the skip text for the button on the last page. Both controls lead to the
 * same exit.
 */
package com.brivatia.pgygame.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivatia.pgygame.util.GradeUtils;
import app.module.core.util.StatusBarUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.widget.SlideViewPager;

public class AppGuideActivity extends BaseActivity {
    /**
     * Sets the page count, the number of indicator dots and the modulo used for page positions.
     */
    public final int[] guideLayouts = new int[]{R.layout.guide_page_one, R.layout.guide_page_two, R.layout.guide_page_three};
    public LinearLayout pointLayout;
    public Button skipButton;
    public TextView skipText;

    /**
     * Screen height is taken in dp (heightPixels / density). For example, 1920 px at density 3
     * gives 640 dp, and 640 / 647 ≈ 0.99 is at most 1, so the logo shrinks and the message margin
     * is set.
     */
    public final void setupPageView(View page) {
        ImageView iv_logo = page.findViewById(R.id.iv_logo);
        int logoWidth = GradeUtils.dp2px(260, this);
        int logoHeight = GradeUtils.dp2px(264, this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float screenHeight = (outMetrics.heightPixels / outMetrics.density);
        float diff = screenHeight / 647f;
        if (diff <= 1f) {
            // Compound assignment on an int truncates: a width of 780 px becomes 702.
            logoWidth *= 0.9f;
            logoHeight *= 0.9f;
            TextView tv_msg = page.findViewById(R.id.tv_msg);
            LinearLayout.LayoutParams tvMsgLayoutParams = (LinearLayout.LayoutParams) tv_msg.getLayoutParams();
            // The cast gives 62, in raw pixels rather than dp.
            tvMsgLayoutParams.topMargin = (int) 62.1f;
            tv_msg.setLayoutParams(tvMsgLayoutParams);
        }
        ViewGroup.LayoutParams imgLayoutParams = iv_logo.getLayoutParams();
        imgLayoutParams.height = logoHeight;
        imgLayoutParams.width = logoWidth;
        iv_logo.setLayoutParams(imgLayoutParams);
    }

    /**
     * The adapter is the page-change listener because it updates the skip controls and the dots.
     */
    public final void bindListeners(SlideViewPager viewPager, GuidePagerAdapter adapter) {
        viewPager.addOnPageChangeListener(adapter);
        skipButton.setOnClickListener(this::onNextClick);
        skipText.setOnClickListener(this::onSkipClick);
    }

    public final void openMainAndFinish() {
        GradeUtils.openActivity(this, GameMainActivity.class);
        finish();
    }

    /**
     * The button shown on the last page and the skip text both leave the guide the same way.
     */
    private void onNextClick(View v) {
        openMainAndFinish();
    }

    private void onSkipClick(View v) {
        openMainAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_guide);
        initListeners();
    }

    @Override
    public void initListeners() {
        SlideViewPager viewPager = findViewById(R.id.guide_viewpager);
        pointLayout = findViewById(R.id.guide_layout_point);
        skipButton = findViewById(R.id.btn_skip_guide);
        // Stays hidden until the last page is selected in onPageSelected.
        skipButton.setVisibility(View.INVISIBLE);
        skipText = findViewById(R.id.tv_skip);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // One dot per page; all use the same drawable, and only the enabled flag marks the current
        // page.
        for (int i = 0; i < guideLayouts.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.guide_point_selected));
            imageView.setPadding(16, 0, 16, 0);
            // Page 0 shows first, so only its dot starts enabled.
            imageView.setEnabled(i == 0);
            pointLayout.addView(imageView);
        }
        bindListeners(viewPager, pagerAdapter);
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.bg_guide_end), 0);
    }

    public class GuidePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public LayoutInflater inflater;

        public GuidePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return guideLayouts.length;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // With getCount equal to the array length, the modulo leaves valid positions unchanged
            // and keeps the index inside guideLayouts.
            position = position % guideLayouts.length;
            View guidePageView = inflater.inflate(guideLayouts[position], container, false);
            setupPageView(guidePageView);
            container.addView(guidePageView);
            return guidePageView;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            position = position % guideLayouts.length;
            // With three layouts, position 2 shows the button and hides the skip text; positions 0
            // and 1 do the opposite.
            skipButton.setVisibility(position == guideLayouts.length - 1 ? View.VISIBLE : View.INVISIBLE);
            skipText.setVisibility(position == guideLayouts.length - 1 ? View.INVISIBLE : View.VISIBLE);
            for (int i = 0; i < guideLayouts.length; i++) {
                // Relies on pointLayout holding exactly the dots added in initListeners, in page
                // order.
                ImageView imageView = (ImageView) pointLayout.getChildAt(i);
                imageView.setEnabled(position == i);
            }
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
        }

    }

}
