/*
 * Draws a fixed-size location marker at the centre of the view: a white disc of radius 12, with a
 * filled disc of radius 10 and a 2-pixel outline on top. The paints are set once in the
 * constructor, and onDraw only works out the centre.
 */
package com.brataro.adfairs.expoxxi.views.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brataro.adfairs.expoxxi.R;

public class LocationView extends View {

    private RectF rect;

    private Paint mapCircleOuterPaint = new Paint();
    private Paint mapCircleInnerPaint = new Paint();
    private Paint mapCircleWhitePaint = new Paint();

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mapCircleOuterPaint.setStyle(Paint.Style.STROKE);
        mapCircleInnerPaint.setStyle(Paint.Style.FILL);
        mapCircleWhitePaint.setStyle(Paint.Style.FILL);
        mapCircleOuterPaint.setAntiAlias(true);
        mapCircleInnerPaint.setAntiAlias(true);
        mapCircleWhitePaint.setAntiAlias(true);
        mapCircleOuterPaint.setStrokeWidth(2);
        mapCircleOuterPaint.setColor(context.getResources().getColor(R.color.mapCircleOuter));
        mapCircleInnerPaint.setColor(context.getResources().getColor(R.color.mapCircleInner));
        mapCircleWhitePaint.setColor(Color.WHITE);

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The rect is symmetric, since left is width minus right, so its centre equals the view's
        // centre whatever the ratio. For example, width 100 gives 10 to 90, centred at 50.
        float ratio = 0.9f;

        float right = (float) (getWidth()*ratio);
        float bottom = (float) (getHeight()*ratio);

        float left = (getWidth() - right);
        float top = (getHeight() - bottom);

        rect.set(left, top, right, bottom);

        // Radii are in raw pixels and do not scale with view size or density. The white disc is
        // drawn first so that it shows as a 2-pixel ring around the inner disc.
        canvas.drawCircle(rect.centerX(), rect.centerY(), 12, mapCircleWhitePaint);
        canvas.drawCircle(rect.centerX(), rect.centerY(), 10, mapCircleInnerPaint);
        canvas.drawCircle(rect.centerX(), rect.centerY(), 10, mapCircleOuterPaint);
        
    }
}
