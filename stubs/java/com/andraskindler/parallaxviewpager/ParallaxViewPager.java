/*
 * Stand-in for com.andraskindler.parallaxviewpager.ParallaxViewPager, which no registry serves.
 * A small working replacement written from its caller (TutorialActivity and its layout): a
 * ViewPager whose background (set in the layout or with setBackground...) is not stretched over
 * the view but drawn as a wide picture that scrolls slower than the pages. The picture is scaled
 * to the pager's height; each page moves it by (1 - overlap percentage) of the pager's width, less
 * if the picture is too narrow to go on that far.
 */
package com.andraskindler.parallaxviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ParallaxViewPager extends ViewPager {

    private static final float DEFAULT_OVERLAP = 0.5f;

    // No field initialisers: the View constructor already sets the background through
    // setBackgroundDrawable before they would run.
    private Bitmap mBitmap;
    private Drawable mDrawable;
    private float mOverlap;
    private boolean mOverlapSet;
    private Paint mPaint;
    private Rect mSrc;
    private Rect mDst;

    public ParallaxViewPager(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Share of the pager's width that the background of two neighbouring pages has in common:
     * 0.75 moves the background by a quarter of the width per page.
     */
    public void setOverlapPercentage(float overlap) {
        mOverlap = Math.max(0f, Math.min(1f, overlap));
        mOverlapSet = true;
        invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        mDrawable = background;
        mBitmap = null;
        if (background instanceof BitmapDrawable) {
            mBitmap = ((BitmapDrawable) background).getBitmap();
        }
        super.setBackgroundDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawParallaxBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawParallaxBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (mDrawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = getBackgroundBitmap(width, height);
        if (bitmap == null) {
            return;
        }
        // The picture is scaled to the pager's height, and up to its width if it is narrower.
        float scale = Math.max((float) height / bitmap.getHeight(), (float) width / bitmap.getWidth());
        float scaledWidth = bitmap.getWidth() * scale;
        int pages = getAdapter() == null ? 1 : Math.max(1, getAdapter().getCount());
        float overlap = mOverlapSet ? mOverlap : DEFAULT_OVERLAP;
        float stepPerPage = (1f - overlap) * width;
        if (pages > 1) {
            stepPerPage = Math.min(stepPerPage, (scaledWidth - width) / (pages - 1));
        }
        float offset = getScrollX() / (float) width * stepPerPage;
        offset = Math.max(0f, Math.min(scaledWidth - width, offset));

        if (mPaint == null) {
            mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            mSrc = new Rect();
            mDst = new Rect();
        }
        int srcLeft = (int) (offset / scale);
        int srcWidth = (int) (width / scale);
        int srcHeight = (int) (height / scale);
        int srcTop = (bitmap.getHeight() - srcHeight) / 2;
        mSrc.set(srcLeft, srcTop, Math.min(bitmap.getWidth(), srcLeft + srcWidth), srcTop + srcHeight);
        // The canvas is already shifted by the pager's scroll, so the picture is drawn where the
        // visible page is.
        mDst.set(getScrollX(), 0, getScrollX() + width, height);
        canvas.drawBitmap(bitmap, mSrc, mDst, mPaint);
    }

    /**
     * A drawable that is not a bitmap (a colour or shape) is drawn once at the pager's size.
     */
    private Bitmap getBackgroundBitmap(int width, int height) {
        if (mBitmap == null || (!(mDrawable instanceof BitmapDrawable)
                && (mBitmap.getWidth() != width || mBitmap.getHeight() != height))) {
            if (mDrawable instanceof BitmapDrawable) {
                return null;
            }
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            mDrawable.setBounds(0, 0, width, height);
            mDrawable.draw(canvas);
        }
        return mBitmap;
    }
}
