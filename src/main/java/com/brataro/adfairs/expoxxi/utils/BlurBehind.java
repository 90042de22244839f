package com.brataro.adfairs.expoxxi.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import timber.log.Timber;

/**
 * Shows a blurred picture of one screen behind the next: execute() takes a picture of the
 * current activity, blurs it, keeps it and then runs the runnable that starts the next activity;
 * that activity's setBackground() makes the kept picture its window background, at the alpha and
 * under the filter colour set with withAlpha() and withFilterColor().
 */
public class BlurBehind {

    /**
     * The screen is shrunk by this factor before blurring; the blur hides the lost detail and
     * the window background scales it back up.
     */
    private static final int DOWNSCALE = 4;
    private static final int BLUR_RADIUS = 8;

    private static BlurBehind sInstance;

    private Bitmap mBlurredScreen;
    private int mAlpha = 255;
    private int mFilterColor;

    private BlurBehind() {
    }

    public static synchronized BlurBehind getInstance() {
        if (sInstance == null) {
            sInstance = new BlurBehind();
        }
        return sInstance;
    }

    public BlurBehind withAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        mFilterColor = filterColor;
        return this;
    }

    /**
     * Runs the runnable even when no picture can be taken; the next screen then keeps its own
     * background.
     */
    public void execute(Activity activity, Runnable runnable) {
        mBlurredScreen = null;
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth() / DOWNSCALE;
        int height = decorView.getHeight() / DOWNSCALE;
        if (width > 0 && height > 0) {
            Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
            decorView.draw(canvas);
            mBlurredScreen = Blur.fastblur(activity, screen, BLUR_RADIUS);
            screen.recycle();
        } else {
            Timber.w("BlurBehind: the screen has no size yet, nothing to blur");
        }
        runnable.run();
    }

    public void setBackground(Activity activity) {
        if (mBlurredScreen == null) {
            return;
        }
        BitmapDrawable background = new BitmapDrawable(activity.getResources(), mBlurredScreen);
        background.setAlpha(mAlpha);
        if (mFilterColor != 0) {
            // SRC_ATOP lays the colour over the picture by the colour's own alpha.
            background.setColorFilter(mFilterColor, PorterDuff.Mode.SRC_ATOP);
        }
        activity.getWindow().setBackgroundDrawable(background);
    }
}
