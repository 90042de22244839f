package com.brataro.adfairs.expoxxi.views.universal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The parallax pager (a background picture that scrolls slower than the pages) whose own page
 * listener can be handed on: a page indicator that takes over the pager's listener in
 * setViewPager forwards the page events to getPageChangeListener(), which keeps the background
 * moving.
 */
public class ParallaxViewPager extends com.andraskindler.parallaxviewpager.ParallaxViewPager {

    private OnPageChangeListener mPageChangeListener;

    @SuppressWarnings("deprecation")
    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPageChangeListener = new SimpleOnPageChangeListener();
        setOnPageChangeListener(mPageChangeListener);
    }

    public ViewPager.OnPageChangeListener getPageChangeListener() {
        return mPageChangeListener;
    }
}
