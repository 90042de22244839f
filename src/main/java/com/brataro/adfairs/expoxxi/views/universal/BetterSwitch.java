package com.brataro.adfairs.expoxxi.views.universal;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A switch whose state can also be set from code without notifying its checked-change listener.
 */
public class BetterSwitch extends SwitchCompat {

    private OnCheckedChangeListener mListener;

    public BetterSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state programmatically: the listener is detached for the change and put back after.
     */
    public void setCheckedProg(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }
}
