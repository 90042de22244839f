/*
 * Base layout for tutorial views; each subclass decides what animation performAnimation() plays.
 */
package com.brataro.adfairs.expoxxi.views.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class PhoneView extends LinearLayout{

    public PhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public abstract void performAnimation( );
}
