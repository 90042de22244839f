package com.brataro.adfairs.expoxxi.views.universal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A coloured circle with a short text (such as an initial) in white in its middle. It has no
 * intrinsic size, so it fills the bounds it is given; the text is half the circle's diameter high.
 * Made with builder().beginConfig()...endConfig().buildRound(text, color).
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final Paint mCirclePaint;
    private final Paint mTextPaint;

    private TextDrawable(String text, int color, Typeface font) {
        mText = text != null ? text : "";

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(color);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (font != null) {
            mTextPaint.setTypeface(font);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        canvas.drawCircle(centerX, centerY, radius, mCirclePaint);

        mTextPaint.setTextSize(radius);
        // Centres the text box vertically around the circle's middle.
        float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, centerX, baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mCirclePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCirclePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Collects the settings between beginConfig() and endConfig(), then builds the drawable.
     */
    public static class Builder {

        private Typeface mFont;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder useFont(Typeface font) {
            mFont = font;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, mFont);
        }
    }
}
