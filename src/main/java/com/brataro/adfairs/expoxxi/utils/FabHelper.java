package com.brataro.adfairs.expoxxi.utils;

import android.support.design.widget.FloatingActionButton;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides a floating action button down off the screen and back up, for hiding it while a list
 * scrolls down. Repeated calls in the same direction do nothing.
 */
public class FabHelper {

    private static final long ANIMATION_DURATION_MS = 200L;

    private final FloatingActionButton mFab;
    private boolean mHidden;

    public FabHelper(FloatingActionButton fab) {
        mFab = fab;
    }

    public void hide() {
        if (mHidden) {
            return;
        }
        mHidden = true;
        int distance = mFab.getHeight();
        if (mFab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            distance += ((ViewGroup.MarginLayoutParams) mFab.getLayoutParams()).bottomMargin;
        }
        mFab.animate().cancel();
        mFab.animate().translationY(distance).setInterpolator(new AccelerateInterpolator())
                .setDuration(ANIMATION_DURATION_MS);
    }

    public void show() {
        if (!mHidden) {
            return;
        }
        mHidden = false;
        mFab.animate().cancel();
        mFab.animate().translationY(0f).setInterpolator(new DecelerateInterpolator())
                .setDuration(ANIMATION_DURATION_MS);
    }
}
