package com.brataro.adfairs.expoxxi.activities.gestures;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.gestures.SimpleFingerGestures;

/**
 * Base usual Activity that detects touch gestures with
 * nice callback for multiple finger swipe gesture.
 * For all single touch events please use onTouchListener in your activity.
 */
public class GesturesActivity extends AppCompatActivity implements SimpleFingerGestures.OnMultiFingerGestureListener {

    private SimpleFingerGestures simpleFingerGestures = new SimpleFingerGestures();

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is this activity, so subclasses receive swipes by overriding onSwipeUp and
        // onSwipeDown.
        simpleFingerGestures.setOnMultiFingerGestureListener(this);
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stays false when dispatch throws, so a failed event is reported as unhandled rather than
        // crashing the activity.
        boolean result = false;
        try {
            // Gesture detection sees every touch first; only when it does not consume the event
            // does normal view dispatch run, so a consumed multi-finger swipe never reaches child
            // views.
            result = simpleFingerGestures.onTouch(null, ev) || super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            //couldn't dispatch touch event...
        }
        return result;
    }

    @Override
    public boolean onSwipeUp(int fingers, long gestureDuration) {
        // Returning false leaves the event for normal dispatch; subclasses return true to consume
        // it.
        return false;
    }

    @Override
    public boolean onSwipeDown(int fingers, long gestureDuration) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so returning to the screen picks up a changed translation.
        AppUtils.reloadTranslationIfNeeded(this);
    }
}
