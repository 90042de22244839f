/*
 * ImageView that draws its content as a circle. With no drawable, onDraw paints a plain circle in
 * the empty colour. For a BitmapDrawable it copies the bitmap, draws an optional border disc,
 * crops the copy to a circle and places it inside the border. Setters store their value and
 * request a redraw. Border width and tint are applied only while drawing, not to the stored
 * drawable.
 */
package com.brataro.adfairs.expoxxi.views.universal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private int emptyColor = Color.WHITE;
    /**
     * Used only for the empty circle; the bitmap path creates its own paints.
     */
    private Paint paint;
    private int borderColor;
    private boolean showBorder;
    private int tintColor;
    private boolean drawTint;

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CircleImageView(Context context) {
        this(context, null, 0);
        initView();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    private void initView() {
        borderColor = Color.WHITE;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(emptyColor);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        // The colour is always stored, but only a tinted image shows it, so a redraw is requested
        // only then.
        if (drawTint)
            invalidate();
    }

    public void setDrawTint(boolean drawTint) {
        this.drawTint = drawTint;
        if (drawTint)
            invalidate();
    }

    /**
     * The field and the paint both take the new colour, so the empty circle is drawn with it.
     */
    public void setEmptyColor(int emptyColor) {
        this.emptyColor = emptyColor;
        paint.setColor(emptyColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        int width = getWidth();
        int borderWidth = 0;
        // The border is one twentieth of the width, e.g. 10 px for a 200 px view. Without
        // showBorder it is 0 and no border disc is drawn.
        if (showBorder)
            borderWidth = width / 20;

        if (drawable == null) {
            float xCenter = getWidth() / (float) 2;
            float yCenter = getHeight() / (float) 2;
            // The radius is the smaller half minus the border: a 200×100 view with a border gives
            // min(100, 50) − 10 = 40.
            canvas.drawCircle(xCenter, yCenter, Math.min(xCenter, yCenter) - borderWidth, paint);
        } else if (getWidth() != 0 && getHeight() != 0) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                // The mutable copy is what getCroppedBitmap recycles, so the drawable's own bitmap
                // stays usable.
                Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
                // Passing width / 2 as the radius centres the result at (width/2, width/2), so the
                // height plays no part in placement.
                drawBorderedImage(canvas, (width / 2), borderWidth, borderColor, bitmap, tintColor, drawTint);
            } else {
                // Other drawable types are drawn as they are, with no circular crop, border or
                // tint.
                drawable.draw(canvas);
            }
        }
    }

    //Crops bitmap (on a white background) to a circle with transparent corners
    private static Bitmap getCroppedBitmap(Bitmap bmp, int radius, int tintColor, boolean drawTint) {

        Bitmap bitmapWithBackround = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        // Filling with white first makes transparent pixels of the source show as white inside the
        // circle.
        bitmapWithBackround.eraseColor(Color.WHITE);
        new Canvas(bitmapWithBackround).drawBitmap(bmp, 0, 0, null);
        bmp.recycle();

        Bitmap sbmp;

        // The radius parameter is used here as the target side length in pixels, so a bitmap
        // already that size skips scaling.
        if (bitmapWithBackround.getWidth() == radius && bitmapWithBackround.getHeight() == radius) {
            sbmp = bitmapWithBackround;
        } else {
            sbmp = Bitmap.createScaledBitmap(bitmapWithBackround, radius, radius, true);
        }
        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        if (drawTint) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            paint.setColorFilter(filter);
        }

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));

        canvas.drawCircle(sbmp.getWidth() / 2, sbmp.getHeight() / 2,
                sbmp.getWidth() / 2, paint);
        // SRC_IN keeps the bitmap only where the circle was painted, so the circle's own colour
        // never shows and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);

        return output;
    }

    private static void drawBorderedImage(Canvas canvas, int radius, int borderWidth, int borderColor, Bitmap bitmap, int tintColor, boolean drawTint) {

        if (borderWidth != 0) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius, paint);
        }
        // The crop size is the inner diameter. For radius 100 and border 10 that is (100 − 10) × 2
        // = 180, drawn at (10, 10), which leaves a 10 px ring of border colour around it.
        Bitmap roundBitmap = getCroppedBitmap(bitmap, (radius - borderWidth) * 2, tintColor, drawTint);
        canvas.drawBitmap(roundBitmap, borderWidth, borderWidth, null);
    }
}
