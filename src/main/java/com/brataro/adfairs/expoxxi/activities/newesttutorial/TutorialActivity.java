/*
 * Shows a swipeable tutorial in a parallax pager with a page indicator; it is started through
 * startTutorial with a flag that controls the toolbar. The next button steps one page forward, and
 * on the last page it opens the login screen and closes the tutorial. The toolbar's home button
 * instead marks the tutorial as watched and closes it. The activity listens to its own pager to
 * keep the indicator in step with the selected page.
 */
package com.brataro.adfairs.expoxxi.activities.newesttutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.andraskindler.parallaxviewpager.ParallaxViewPager;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.widgets.PagerIndicator;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public static final String SHOW_TOOLBAR = "show_toolbar";
    /**
     * Indicator page selected on creation, matching pager position 0.
     */
    public static final int FIRST_PAGE = 1;
    @InjectView(R.id.tutorial_pager)
    ParallaxViewPager tutorialPager;
    @InjectView(R.id.tutorial_page_indicator)
    PagerIndicator pagerIndicator;
    /**
     * Stays false when the intent lacks the extra, and the action bar is then hidden.
     */
    private boolean showToolbar;
    private TutorialPageAdapter pagerAdapter;

    public static void startTutorial(Activity context, boolean showToolbar) {
        Intent intent = new Intent(context, TutorialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_TOOLBAR, showToolbar);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before injection looks up views, and the intent
        // flag must be read before setUpToolbar consults it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity_new);
        handleArgsFromIntent();
        ButterKnife.inject(this);
        setUpToolbar();
        setUpViewPager();
    }

    private void handleArgsFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(SHOW_TOOLBAR)) {
            // The default of true never applies, because the extra is known to exist at this
            // point.
            this.showToolbar = intent.getBooleanExtra(SHOW_TOOLBAR, true);
        }
    }

    private void setUpViewPager() {
        pagerAdapter = new TutorialPageAdapter(this);
        pagerIndicator.selectPage(FIRST_PAGE);
        tutorialPager.setOverlapPercentage(0.75f);
        tutorialPager.setAdapter(pagerAdapter);
        tutorialPager.addOnPageChangeListener(this);
    }

    private void setUpToolbar() {
        injectViewsAndSetUpToolbar(R.id.toolbar, R.id.toolbar_title_tv);
        ViewCompat.setElevation(toolbar, ViewUtils.convertDpToPixel(0, this));
        setToolbarAlpha(toolbar, ALPHA_NONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        if (!showToolbar) {
            getSupportActionBar()
                    .hide();
        }
    }

    @Override
    protected void onPause() {
        // Switches the toolbar to ALPHA_FULL while paused; onResume switches it back to
        // ALPHA_NONE.
        super.onPause();
        setToolbarAlpha(toolbar, ALPHA_FULL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarAlpha(toolbar, ALPHA_NONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only this exit records the tutorial as watched; the call still falls through to the
            // superclass afterwards.
            PreferenceTools.setTutorialWasWatched(this, true);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.tutorial_next_tv)
    public void onNextPageClick() {
        // On the final page, for example position 4 of five, the button leaves for LoginActivity;
        // on any other page it scrolls forward one page with animation.
        if (tutorialPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // positions in pageIndicator are starting from 1 instead of 0
        pagerIndicator.selectPage(position + FIRST_PAGE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
