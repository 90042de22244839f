/*
 * A ViewPager that claims a drag for itself unless it would pull past the first or last page, in
 * which case the parent may intercept it. lastX and the two sliding flags carry state from one
 * touch event to the next and are reset when the finger lifts or the gesture is cancelled.
 */
package com.brataro.adfairs.expoxxi.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private float lastX;
    private boolean slidingLeft;
    private boolean slidingRight;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // At touch down the pager claims the gesture; middle pages never release it until
                // up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling gives interception back to the parent and clears both
                // latches for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX = ev.getX();
                slidingLeft = false;
                slidingRight = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX moves only while a latch is held: from a down at x=200 a move to 210
                // passes the gesture to the parent, while a move to 190 latches slidingRight.
                if (getCurrentItem() == 0) {
                    // On the first page, a leftward move (toward the next page) latches
                    // slidingRight until ACTION_UP or ACTION_CANCEL; other moves go to the parent.
                    if (lastX > ev.getX() || slidingRight) {
                        slidingRight = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (getCurrentItem() == (this.getAdapter().getCount() - 1)) {
                    // On the last page a rightward move, toward the previous page, latches
                    // slidingLeft; any other move goes to the parent.
                    if (lastX < ev.getX() || slidingLeft) {
                        slidingLeft = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        // The pager always handles the event itself and reports every event as consumed.
        super.onTouchEvent(ev);
        return true;
    }
}
