package com.brataro.adfairs.expoxxi.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * A ViewPager for use inside a scrolling list: once a touch moves more sideways than up or down,
 * the parents are asked not to take it, so the pages swipe instead of the list scrolling.
 * startRotation() turns the pages on by themselves every few seconds, from the last page back to
 * the first; a touch holds the rotation until the finger is lifted.
 */
public class InnerSwipeViewPager extends ViewPager {

    private static final long ROTATION_DELAY_MS = 5000L;

    private final Runnable mRotation = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            postDelayed(this, ROTATION_DELAY_MS);
        }
    };

    private boolean mRotating;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public InnerSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Starts (or restarts) turning the pages; calling it again does not add a second timer.
     */
    public void startRotation() {
        mRotating = true;
        removeCallbacks(mRotation);
        postDelayed(mRotation, ROTATION_DELAY_MS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                removeCallbacks(mRotation);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                if (parent != null && dx > mTouchSlop && dx > dy) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                if (mRotating) {
                    startRotation();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRotating) {
            startRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mRotation);
        super.onDetachedFromWindow();
    }
}
