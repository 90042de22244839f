/*
 * An image button that, in compass mode, draws an arc over its image that points along a course
 * and widens as sensor accuracy drops. setCompass swaps the image and turns the overlay on.
 * setCourse and setAccuracy store their values and invalidate only when the value changes. onDraw
 * draws nothing until compass mode is on and both values are set.
 */
package com.brataro.adfairs.expoxxi.views.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.brataro.adfairs.expoxxi.R;

public class CompassButton extends ImageButton {

    /**
     * Arc widths in degrees for each sensor accuracy level. Any status other than high or medium
     * gets the low width.
     */
    private static final float ACCURACY_HIGH_ANGLE = 35;
    private static final float ACCURACY_MEDIUM_ANGLE = 70;
    private static final float ACCURACY_LOW_ANGLE = 105;

    private Paint paint = new Paint();
    private RectF rect;
    private Path path;
    private Float course;
    private Integer accuracy;
    private boolean isCompass;

    public CompassButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.compassColor));
        paint.setStyle(Paint.Style.STROKE);

        rect = new RectF();
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isCompass) {
            return;
        }

        if (course == null || accuracy == null) {
            return;
        }

        // The arc box runs from 25% to 75% of each side. For example, a 100 by 80 view gives rect
        // (25, 20, 75, 60) and a stroke of 10% of the shorter side, which is 8.
        float ratio = 0.75f;

        float right = (float) (getWidth()*ratio);
        float bottom = (float) (getHeight()*ratio);

        float left = (getWidth() - right);
        float top = (getHeight() - bottom);

        paint.setStrokeWidth(Math.min(getWidth(), getHeight()) * 0.1f);

        rect.set(left, top, right, bottom);

        float startAngle;
        float sweepAngle;
        if (accuracy.equals(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)) {
            sweepAngle = ACCURACY_HIGH_ANGLE;
        } else if (accuracy.equals(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM)) {
            sweepAngle = ACCURACY_MEDIUM_ANGLE;
        } else {
            sweepAngle = ACCURACY_LOW_ANGLE;
        }
        // Centres the arc on 0 degrees, which Android measures from the positive x axis (3
        // o'clock). For example, medium accuracy spans -35 to +35.
        startAngle = -sweepAngle / 2;

        path.rewind();
        path.addArc(rect, startAngle, sweepAngle);

        // Subtracting 90 turns the 3 o'clock arc so that course 0 points up. For example, course
        // 30 gives -60, which normalises to 300, so the arc points one twelfth of a turn clockwise
        // from up.
        float orientationAngle = course - 90;
        // normalize 0 <= angle < 360
        while (orientationAngle >= 360 || orientationAngle < 0) {
            if (orientationAngle >= 360) {
                orientationAngle -= 360;
            }
            if (orientationAngle < 0) {
                orientationAngle += 360;
            }
        }
        canvas.rotate(orientationAngle, (float) getWidth() / 2, (float) getHeight() / 2);
        canvas.drawPath(path, paint);
    }

    public Float getCourse() {
        return course;
    }

    public void setCourse(Float course) {
        // A null argument replaces a non-null value because equals(null) is false; onDraw then
        // skips the arc.
        if (this.course == null || !this.course.equals(course)) {
            this.course = course;
            invalidate();
        }
    }

    /**
     * Call only after setAccuracy has stored a non-null value, because the null Integer cannot be
     * unboxed to int.
     */
    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Integer accuracy) {
        if (this.accuracy == null || !this.accuracy.equals(accuracy)) {
            this.accuracy = accuracy;
            invalidate();
        }
    }

    public boolean isCompass() {
        return isCompass;
    }

    /**
     * Turning compass mode on only enables the overlay; an arc appears only once course and
     * accuracy are both set.
     */
    public void setCompass(boolean isCompass) {
        this.isCompass = isCompass;
        setImageResource(isCompass ? R.drawable.compass_button_image : R.drawable.location_icon);
    }
}
