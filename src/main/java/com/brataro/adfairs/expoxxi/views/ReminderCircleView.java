/*
 * Draws one white filled circle centred in the view, with a radius of 45% of the view's width. It
 * reads the first BadgeCircleView styleable attribute at construction and passes it to
 * setShowBorder.
 */
package com.brataro.adfairs.expoxxi.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brataro.adfairs.expoxxi.R;

public class ReminderCircleView extends View {
    private Paint mapCircleOuterPaint;
    private RectF rect;

    public ReminderCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapCircleOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mapCircleOuterPaint.setStyle(Paint.Style.FILL);
        mapCircleOuterPaint.setColor(Color.WHITE);

        rect = new RectF();

        // This uses the BadgeCircleView styleable, so it accepts the same XML attribute as
        // BadgeCircleView.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BadgeCircleView);
        if (typedArray != null) {
            setShowBorder((typedArray.getBoolean(0, true)));
            typedArray.recycle();
        }
    }

    public void setShowBorder(boolean showBorder) {
        // Only a redraw is requested; nothing else depends on the argument.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle leaves 10% of the width and height on each side, so its centre is the
        // view's centre.
        float right = getWidth()*0.9f;
        float bottom = getHeight()*0.9f;
        float left = getWidth() - right;
        float top = getHeight() - bottom;

        rect.set(left, top, right, bottom);

        // For a 60 by 60 view, right is 54, the centre is (30, 30) and outerRadius is 27.
        float outerRadius = (right  / 2);
        float strokeWidth = (outerRadius * 0.2f);
        canvas.drawCircle(rect.centerX(), rect.centerY(), outerRadius, mapCircleOuterPaint);
    }

}
