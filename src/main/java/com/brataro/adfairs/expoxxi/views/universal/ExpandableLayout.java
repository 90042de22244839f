package com.brataro.adfairs.expoxxi.views.universal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container that shows its content fully (expanded) or not at all (collapsed, zero height).
 * expand() and collapse() animate the height; setExpanded() and setCollapsed() jump to the state,
 * as a recycled list row needs. Starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    private static final long ANIMATION_DURATION_MS = 200L;

    /**
     * Share of the content height that is shown: 0 collapsed, 1 expanded.
     */
    private float mFraction = 0f;
    private ValueAnimator mAnimator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand() {
        animateTo(1f);
    }

    public void collapse() {
        animateTo(0f);
    }

    public void setExpanded() {
        setFraction(1f);
    }

    public void setCollapsed() {
        setFraction(0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentHeight = getMeasuredHeight();
        // Children keep their full measured height and sit at the top, so a partly shown layout
        // is clipped at its bottom edge.
        setMeasuredDimension(getMeasuredWidth(), Math.round(contentHeight * mFraction));
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    private void animateTo(float target) {
        cancelAnimation();
        if (mFraction == target) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mFraction, target);
        mAnimator.setDuration(ANIMATION_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.start();
    }

    private void setFraction(float fraction) {
        cancelAnimation();
        if (mFraction != fraction) {
            mFraction = fraction;
            requestLayout();
        }
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
