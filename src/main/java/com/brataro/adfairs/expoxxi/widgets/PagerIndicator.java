package com.brataro.adfairs.expoxxi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brataro.adfairs.expoxxi.R;

/**
 * A row of dots, one per page, the selected one filled in the tint colour. Pages count from 1 in
 * selectPage. The number of dots is the page count of the ViewPager on the same screen (the first
 * one found that has an adapter); without one it shows as many dots as the selected page number.
 */
public class PagerIndicator extends View {

    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_SPACING_DP = 8f;

    private Paint mSelectedPaint;
    private Paint mPaint;
    private float mRadius;
    private float mSpacing;
    private int mSelectedPage = 1;

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = DOT_RADIUS_DP * density;
        mSpacing = DOT_SPACING_DP * density;

        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(ContextCompat.getColor(context, R.color.mainTintColor));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, R.color.separatorColor));
    }

    /**
     * @param page the page to mark, counting from 1
     */
    public void selectPage(int page) {
        mSelectedPage = page;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = getPaddingLeft() + getPaddingRight()
                + Math.round(count * 2 * mRadius + Math.max(0, count - 1) * mSpacing);
        int height = getPaddingTop() + getPaddingBottom() + Math.round(2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = getPaddingLeft() + mRadius;
        for (int page = 1; page <= count; page++) {
            canvas.drawCircle(x, centerY, mRadius, page == mSelectedPage ? mSelectedPaint : mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }

    private int getPageCount() {
        ViewPager pager = findPager(getRootView());
        return pager == null ? mSelectedPage : pager.getAdapter().getCount();
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
