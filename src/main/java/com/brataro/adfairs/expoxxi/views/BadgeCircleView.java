/*
 * Draws a filled circle centred in the view. With the border on (the default), a
 * background-coloured circle is drawn with a smaller tint-coloured circle on top of it; otherwise
 * only the tint circle is drawn, at full size. The border flag comes from the first
 * BadgeCircleView styleable attribute and can be changed later through setShowBorder.
 */
package com.brataro.adfairs.expoxxi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brataro.adfairs.expoxxi.R;

public class BadgeCircleView extends View {
    private Paint mapCircleOuterPaint;
    private Paint mapCircleInnerPaint;
    private RectF rect;
    private boolean showBorder = true;

    public BadgeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapCircleOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mapCircleInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mapCircleOuterPaint.setStyle(Paint.Style.FILL);
        mapCircleInnerPaint.setStyle(Paint.Style.FILL);

        mapCircleOuterPaint.setColor(context.getResources().getColor(R.color.mainBackgroundColor));
        mapCircleInnerPaint.setColor(context.getResources().getColor(R.color.mainTintColor));
        rect = new RectF();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeCircleView);
        if (typedArray != null) {
            // Index 0 of the BadgeCircleView styleable is the border flag, defaulting to true.
            setShowBorder((typedArray.getBoolean(0, true)));
            typedArray.recycle();
        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        // invalidate schedules onDraw so the new border setting shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 100 by 80 view: right 90, bottom 72, left 10, top 8, so the centre is (50, 40).
        float right = getWidth()*0.9f;
        float bottom = getHeight()*0.9f;
        float left = getWidth() - right;
        float top = getHeight() - bottom;

        rect.set(left, top, right, bottom);

        // The radius depends on the width only: for a width of 100, outerRadius is 45, strokeWidth
        // is 9 and innerRadius is 36, leaving a 9-pixel ring.
        float outerRadius = (right  / 2);
        float strokeWidth = (outerRadius * 0.2f);
        float innerRadius = (outerRadius - (strokeWidth));

        if (showBorder) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), outerRadius, mapCircleOuterPaint);
            canvas.drawCircle(rect.centerX(), rect.centerY(), innerRadius, mapCircleInnerPaint);
        } else {
            canvas.drawCircle(rect.centerX(), rect.centerY(), outerRadius, mapCircleInnerPaint);
        }

    }

}
