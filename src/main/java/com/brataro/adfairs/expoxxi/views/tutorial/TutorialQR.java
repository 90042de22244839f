/*
 * Sample QR code for the tutorial. The constructor inflates the QR layout and tints it.
 * performAnimation() then plays one of two entrance animations on the whole view, chosen by the id
 * given at construction.
 */
package com.brataro.adfairs.expoxxi.views.tutorial;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.brataro.adfairs.expoxxi.R;

/**
 * Example QR code view
 */

public class TutorialQR extends PhoneView {

    /**
     * A value of 1 selects the slide-down and 2 the fade-in; any other value makes
     * performAnimation() do nothing.
     */
    private int animationID;

    public TutorialQR(Context context, AttributeSet attrs, int animationId) {
        super(context, attrs);
        this.animationID = animationId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tutorial_qr, this);
        ImageView qrImageView = (ImageView) findViewById(R.id.qr_image_view);
        qrImageView.setColorFilter(getResources().getColor(R.color.mainTintColor), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void performAnimation() {
        switch (animationID) {
            case 1: {
                startAnimation(slideDownAnimation(1000));
                break;
            }
            case 2: {
                startAnimation(alphaAnimation(1000));
                break;
            }
        }
    }

    private Animation slideDownAnimation(long duration) {
        // The view starts one width above its place and drops by that many pixels. Before layout,
        // getWidth() is 0, so the view would not move.
        Animation slideDownAnimation = new TranslateAnimation(0.0f, 0.0f, -getWidth(), 0.0f);
        slideDownAnimation.setInterpolator(new BounceInterpolator());
        slideDownAnimation.setDuration(duration);
        return slideDownAnimation;
    }

    private Animation alphaAnimation(long duration) {
        Animation animation = new AlphaAnimation(0f, 1f);
        // With BounceInterpolator the opacity reaches full, dips and recovers a few times, and
        // ends at 1.
        animation.setInterpolator(new BounceInterpolator());
        animation.setDuration(duration);
        return animation;
    }
}
