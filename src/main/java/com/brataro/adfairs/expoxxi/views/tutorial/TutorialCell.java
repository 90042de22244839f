/*
 * Tutorial cell that inflates an image layout and, on performAnimation(), pulses the image through
 * three chained scale steps around its centre. The three-argument constructor also sets the
 * drawable and multiplies it by the main tint colour. The two-argument one leaves the image as the
 * layout defines it.
 */
package com.brataro.adfairs.expoxxi.views.tutorial;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.brataro.adfairs.expoxxi.R;

public class TutorialCell extends PhoneView {

    private ImageView imageView;

    /**
     * This constructor looks up imageView, so performAnimation() can run on a cell built this way.
     */
    public TutorialCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tutorial_cell, this);
        imageView = (ImageView) findViewById(R.id.tutorial_cell_image);
    }

    @Override
    public void performAnimation() {
        // Passing true makes all three children share the set's interpolator, so each step eases
        // in and out the same way.
        AnimationSet scaleAnimationset = new AnimationSet(true);

        // Each step lasts 300 ms and starts where the previous one ends: 500–800 ms scales 0 to
        // 1.5, 800–1100 ms scales 1.5 to 0.5, and 1100–1400 ms scales 0.5 to 1.
        Animation animationScale = scaleAnimation(300, 500, 0, 1.5f, 0, 1.5f);
        Animation animationScale2 = scaleAnimation(300, 800, 1.5f, 0.5f, 1.5f, 0.5f);
        Animation animationScale3 = scaleAnimation(300, 1100, 0.5f, 1f, 0.5f, 1f);

        scaleAnimationset.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimationset.addAnimation(animationScale);
        scaleAnimationset.addAnimation(animationScale2);
        scaleAnimationset.addAnimation(animationScale3);
        // The animation runs on the inner image rather than on the cell, so the cell's own bounds
        // stay fixed.
        imageView.startAnimation(scaleAnimationset);
    }

    public TutorialCell(Context context, AttributeSet attributeSet, Drawable drawable) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tutorial_cell, this);

        imageView = (ImageView) findViewById(R.id.tutorial_cell_image);
        imageView.setImageDrawable(drawable);
        // MULTIPLY keeps the drawable's shading while colouring it; white areas take on
        // mainTintColor fully.
        imageView.setColorFilter(getResources().getColor(R.color.mainTintColor), PorterDuff.Mode.MULTIPLY);
    }

    private Animation scaleAnimation(long duration, long offset,
                                     float fromX, float toX, float fromY, float toY) {

        // Pivot values of 0.5 relative to the view itself put the scale origin at the view's
        // centre.
        Animation animation = new ScaleAnimation(
                fromX, toX,
                fromY, toY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setStartOffset(offset);
        return animation;
    }
}
