/*
 * mCurrentItem is the one shared piece of state. The owner writes it through setCurrentItem, and
 * changePage writes it when the user moves. Every read goes through getCurrent, which clamps it to
 * the adapter's present page count. Touch events pass through the GestureDetector to changePage,
 * and changePage repaints and then notifies the listener. onDraw asks the adapter for the count
 * and titles on every frame, so nothing shows until setPagerAdapter is called with an adapter that
 * has pages.
 */
package com.brataro.adfairs.expoxxi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brataro.adfairs.expoxxi.R;

/**
 * A title strip for pages that are not shown in a ViewPager: it reads the page count and titles
 * from a PagerAdapter and shows the current title in the middle, underlined, with the previous
 * and next titles at the sides. A tap on the left or right third, or a horizontal swipe, moves one
 * page and reports it to the OnPageChangedAdapter; the owner then confirms it with setCurrentItem.
 */
public class FakeTitlePageIndicator extends View {

    /**
     * The text sizes are in sp and are scaled by scaledDensity, so they follow the user's font
     * size setting; padding and underline are in dp and are scaled by density.
     */
    private static final float TITLE_TEXT_SIZE_SP = 16f;
    private static final float SIDE_TEXT_SIZE_SP = 14f;
    private static final float PADDING_DP = 12f;
    private static final float UNDERLINE_HEIGHT_DP = 3f;

    private PagerAdapter mPagerAdapter;
    private OnPageChangedAdapter mOnPageChangedAdapter;
    /**
     * This can lie outside the adapter's range, for example after the adapter shrinks, which is
     * why reads go through getCurrent.
     */
    private int mCurrentItem;

    private Paint mTitlePaint;
    private Paint mSidePaint;
    private Paint mUnderlinePaint;
    private float mPadding;
    private float mUnderlineHeight;
    private GestureDetector mGestureDetector;

    public FakeTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // At density 2 this gives 24 px of padding and a 6 px underline.
        mPadding = PADDING_DP * density;
        mUnderlineHeight = UNDERLINE_HEIGHT_DP * density;

        mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitlePaint.setTextSize(TITLE_TEXT_SIZE_SP * scaledDensity);
        mTitlePaint.setColor(0xff212121);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);

        mSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSidePaint.setTextSize(SIDE_TEXT_SIZE_SP * scaledDensity);
        mSidePaint.setColor(ContextCompat.getColor(context, R.color.contentGrayTextColor));

        mUnderlinePaint = new Paint();
        mUnderlinePaint.setColor(ContextCompat.getColor(context, R.color.mainTintColor));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event keeps the rest of the gesture coming to this
                // detector; without it, taps and flings would never be recognised.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // On a 300 px wide view, taps left of x 100 go back, taps right of x 200 go
                // forward, and taps on the middle third do nothing.
                if (e.getX() < getWidth() / 3f) {
                    changePage(getCurrent() - 1);
                } else if (e.getX() > getWidth() * 2f / 3f) {
                    changePage(getCurrent() + 1);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are mostly horizontal change the page; vertical ones return
                // false.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Swiping left brings the next page, as in a pager.
                    changePage(velocityX < 0 ? getCurrent() + 1 : getCurrent() - 1);
                    return true;
                }
                return false;
            }
        });
    }

    public void setTypeface(Typeface typeface) {
        // The centre title is the bold variant of the typeface, while the side titles use it
        // plain.
        mTitlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        mSidePaint.setTypeface(typeface);
        invalidate();
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        mPagerAdapter = adapter;
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    public void setOnPageChangedAdapter(OnPageChangedAdapter onPageChangedAdapter) {
        mOnPageChangedAdapter = onPageChangedAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = mTitlePaint.getFontMetrics();
        // Text height plus padding above and below plus the underline: for ascent -15 and descent
        // 4 this is 19 + 24 + 3 = 46 px at density 2.
        int height = Math.round(metrics.descent - metrics.ascent + 2 * mPadding + mUnderlineHeight);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // With no adapter or an empty one, nothing is drawn.
        if (count == 0) {
            return;
        }
        int current = getCurrent();
        float width = getWidth();
        // Side titles are ellipsized to a third of the width minus padding, and the centre title
        // to a third, so the three stay in their own thirds.
        float sideWidth = width / 3f - mPadding;
        float centerY = getHeight() / 2f;

        String title = getTitle(current, mTitlePaint, width / 3f);
        float baseline = centerY - (mTitlePaint.descent() + mTitlePaint.ascent()) / 2f;
        canvas.drawText(title, width / 2f, baseline, mTitlePaint);

        float titleWidth = mTitlePaint.measureText(title);
        // The underline sits on the bottom edge and spans the title plus half the padding on each
        // side: with width 300, title 60 and padding 12 it runs from 114 to 186.
        canvas.drawRect(width / 2f - titleWidth / 2f - mPadding / 2f, getHeight() - mUnderlineHeight,
                width / 2f + titleWidth / 2f + mPadding / 2f, getHeight(), mUnderlinePaint);

        float sideBaseline = centerY - (mSidePaint.descent() + mSidePaint.ascent()) / 2f;
        if (current > 0) {
            // Both side titles share one paint, so its alignment is set before each draw.
            mSidePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(getTitle(current - 1, mSidePaint, sideWidth), mPadding, sideBaseline, mSidePaint);
        }
        if (current < count - 1) {
            mSidePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(getTitle(current + 1, mSidePaint, sideWidth), width - mPadding, sideBaseline, mSidePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            // With no pages, touches get the default View handling and no page change happens.
            return super.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    private int getCount() {
        return mPagerAdapter != null ? mPagerAdapter.getCount() : 0;
    }

    /**
     * The current item, kept within the pages the adapter has now.
     */
    private int getCurrent() {
        // With 3 pages, a stored 5 reads as 2; with none, it reads as 0.
        return Math.max(0, Math.min(mCurrentItem, getCount() - 1));
    }

    private String getTitle(int position, Paint paint, float maxWidth) {
        CharSequence title = mPagerAdapter.getPageTitle(position);
        if (title == null) {
            return "";
        }
        // The TextPaint copy measures with the same font and size as the drawing. Clamping at 0
        // covers views narrower than three paddings, where the width would be negative.
        return TextUtils.ellipsize(title, new TextPaint(paint), Math.max(0f, maxWidth),
                TextUtils.TruncateAt.END).toString();
    }

    /**
     * Moves to a page that exists and tells the listener; outside the range nothing happens.
     */
    private void changePage(int position) {
        // Moving to the page already shown is skipped too, so the listener is not told twice about
        // the same page.
        if (position < 0 || position >= getCount() || position == getCurrent()) {
            return;
        }
        mCurrentItem = position;
        invalidate();
        if (mOnPageChangedAdapter != null) {
            mOnPageChangedAdapter.onPageChanged(position);
        }
    }

    /**
     * Told about each page the user moves to.
     */
    public abstract static class OnPageChangedAdapter {
        public abstract void onPageChanged(int position);
    }
}
