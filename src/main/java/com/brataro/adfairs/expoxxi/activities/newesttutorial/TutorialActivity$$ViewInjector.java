/*
 * Binds TutorialActivity's annotated views. It looks up the pager and the page indicator by id and
 * casts them into the activity's fields. Clicks on the next button go to onNextPageClick through a
 * debouncing listener. reset clears the two fields but leaves the click listener on its view.
 */
package com.brataro.adfairs.expoxxi.activities.newesttutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.andraskindler.parallaxviewpager.ParallaxViewPager;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.widgets.PagerIndicator;

public class TutorialActivity$$ViewInjector <T extends TutorialActivity> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field or method in the failure ButterKnife raises when
        // a required view is absent.
        view = finder.findRequiredView(source, R.id.tutorial_pager, "field 'tutorialPager'");
        target.tutorialPager = finder.castView(view, R.id.tutorial_pager, "field 'tutorialPager'");
        view = finder.findRequiredView(source, R.id.tutorial_page_indicator, "field 'pagerIndicator'");
        target.pagerIndicator = finder.castView(view, R.id.tutorial_page_indicator, "field 'pagerIndicator'");
        view = finder.findRequiredView(source, R.id.tutorial_next_tv, "method 'onNextPageClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override public void doClick(
                final android.view.View p0
            ) {
                target.onNextPageClick();
            }
        });
    }

    public void reset(T target) {
        target.tutorialPager = null;
        target.pagerIndicator = null;
    }
}
