package com.brataro.adfairs.expoxxi.utils;

import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves chosen views inside each page more slowly than the page itself: a view with effect 2
 * travels half as far as its page while the page enters (enter effect) or leaves (exit effect)
 * the screen. An effect of 0 leaves the view still within its page.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private final List<ParallaxTransformInformation> mViewsToParallax = new ArrayList<>();

    public ParallaxPageTransformer addViewToParallax(ParallaxTransformInformation viewInfo) {
        mViewsToParallax.add(viewInfo);
        return this;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        for (ParallaxTransformInformation info : mViewsToParallax) {
            View view = page.findViewById(info.mViewId);
            if (view == null) {
                continue;
            }
            // position is 0 for the page in view, -1 one page to the left, 1 one to the right.
            float effect = position > 0 ? info.mEnterEffect : info.mExitEffect;
            if (position > -1 && position < 1 && effect != 0) {
                view.setTranslationX(-position * pageWidth / effect);
            } else {
                view.setTranslationX(0);
            }
        }
    }

    public static class ParallaxTransformInformation {

        final int mViewId;
        final float mEnterEffect;
        final float mExitEffect;

        public ParallaxTransformInformation(@IdRes int viewId, float enterEffect, float exitEffect) {
            mViewId = viewId;
            mEnterEffect = enterEffect;
            mExitEffect = exitEffect;
        }
    }
}
