/*
 * Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu:library),
 * which no registry serves. A small working replacement written from the app's callers
 * (BaseStartActivity, AdfairsActivity): a ViewGroup holding a behind view on the left and the
 * content above it. Opening the menu slides the content right by the width less the behind
 * offset; a shadow is drawn at the content's left edge and the behind view is dimmed by the fade
 * degree while it is partly covered. The content can be dragged open from the left edge
 * (TOUCHMODE_MARGIN) or from anywhere (TOUCHMODE_FULLSCREEN); while the menu shows, a tap on the
 * content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    /** The behind view lies on the left; the only side the app uses. */
    public static final int LEFT = 0;
    /** Dragging the menu open starts only at the left edge of the content. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Dragging the menu open may start anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int ANIMATION_MS = 250;
    private static final int EDGE_MARGIN_DP = 24;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mEdgeMargin;

    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;

    /** 0 when the content covers everything, 1 when the menu is fully open. */
    private float mOpenFraction;
    private boolean mMenuShowing;
    private ValueAnimator mAnimator;

    private float mDownX;
    private float mDownY;
    private float mDownFraction;
    private boolean mDragging;
    private boolean mTracking;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        // The content takes touches so that they don't fall through to the menu below it.
        mAbove.setClickable(true);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind);
        addView(mAbove);
        mFadePaint.setColor(Color.BLACK);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeMargin = (int) (EDGE_MARGIN_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /** Replaces the content shown above the menu. */
    public void setContent(View content) {
        mAbove.removeAllViews();
        mAbove.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the menu shown behind the content. */
    public void setMenu(View menu) {
        mBehind.removeAllViews();
        mBehind.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The menu is always laid out on the left (LEFT). */
    public void setMode(int mode) {
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (mMenuShowing) {
            moveTo(false, animate);
        } else {
            moveTo(true, animate);
        }
    }

    private int getBehindWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void moveTo(boolean open, boolean animate) {
        mMenuShowing = open;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = open ? 1f : 0f;
        if (!animate || getWidth() == 0) {
            setOpenFraction(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOpenFraction, target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOpenFraction(float fraction) {
        mOpenFraction = Math.max(0f, Math.min(1f, fraction));
        mAbove.setTranslationX(mOpenFraction * getBehindWidth());
        mBehind.setVisibility(mOpenFraction > 0f ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int behindWidth = Math.max(0, width - mBehindOffset);
        mBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mBehind.layout(0, 0, Math.max(0, width - mBehindOffset), height);
        mAbove.layout(0, 0, width, height);
        setOpenFraction(mOpenFraction);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOpenFraction <= 0f) {
            return;
        }
        int contentLeft = (int) mAbove.getTranslationX();
        // The menu is dimmed while the content still covers part of it.
        int alpha = (int) (255 * mFadeDegree * (1f - mOpenFraction));
        if (alpha > 0) {
            mFadePaint.setAlpha(alpha);
            canvas.drawRect(0, 0, contentLeft, getHeight(), mFadePaint);
        }
        if (mShadowDrawable != null && mShadowWidth > 0) {
            mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownFraction = mOpenFraction;
                mDragging = false;
                mTracking = false;
                if (mMenuShowing) {
                    // Touches on the content of an open menu close it or drag it, but never reach
                    // the content.
                    mTracking = mDownX >= mAbove.getTranslationX();
                } else {
                    mTracking = mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX <= mEdgeMargin;
                }
                return mTracking && mMenuShowing;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && isHorizontalDrag(ev)) {
                    startDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // A closed menu opens only by dragging right, an open one closes only by dragging left.
        return mMenuShowing ? dx < 0 : dx > 0;
    }

    private void startDrag() {
        mDragging = true;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && isHorizontalDrag(ev)) {
                    startDrag();
                }
                if (mDragging && getBehindWidth() > 0) {
                    setOpenFraction(mDownFraction + (ev.getX() - mDownX) / getBehindWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    moveTo(mOpenFraction > 0.5f, true);
                } else if (mMenuShowing) {
                    moveTo(false, true);
                }
                mDragging = false;
                mTracking = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    moveTo(mMenuShowing, true);
                }
                mDragging = false;
                mTracking = false;
                return true;
            default:
                return true;
        }
    }
}
