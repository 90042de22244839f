/*
 * A ViewPager whose swiping can be switched off with setPagingEnabled. While disabled, both touch
 * methods return false, so the pager neither handles nor intercepts touches and its children still
 * receive them. While enabled, an IllegalArgumentException thrown by the base handling is printed
 * and the event is reported as consumed.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableViewPager extends ViewPager {

    private boolean enabled;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
        	try {
        		return super.onTouchEvent(event);	
        	} catch (IllegalArgumentException ex) {//workaround
        		ex.printStackTrace();
        		return true;
        	}
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	if (this.enabled) {
        	try {
        		return super.onInterceptTouchEvent(event);	
        	} catch (IllegalArgumentException ex) {//workaround
        		ex.printStackTrace();
        		return true;
        	}
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
