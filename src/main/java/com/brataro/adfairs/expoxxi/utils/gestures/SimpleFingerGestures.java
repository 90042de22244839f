package com.brataro.adfairs.expoxxi.utils.gestures;

import android.view.MotionEvent;
import android.view.View;

/**
 * Recognises a swipe up or down made with one or more fingers. A gesture runs from the first
 * finger down to the last finger up; the finger count is the most fingers that were down at
 * once, and the movement is the fingers' average vertical travel. It counts as a swipe when that
 * travel is at least SWIPE_MIN_DISTANCE_PX and larger than the sideways travel.
 */
public class SimpleFingerGestures implements View.OnTouchListener {

    private static final float SWIPE_MIN_DISTANCE_PX = 100f;
    private static final int MAX_FINGERS = 10;

    private OnMultiFingerGestureListener mListener;

    private long mStartTime;
    private int mFingers;
    private final float[] mStartX = new float[MAX_FINGERS];
    private final float[] mStartY = new float[MAX_FINGERS];
    private final float[] mLastX = new float[MAX_FINGERS];
    private final float[] mLastY = new float[MAX_FINGERS];
    private final boolean[] mTracked = new boolean[MAX_FINGERS];

    public void setOnMultiFingerGestureListener(OnMultiFingerGestureListener listener) {
        mListener = listener;
    }

    /**
     * Returns what the listener returns for a recognised swipe, on the event that ends it; false
     * for every other event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartTime = event.getEventTime();
                mFingers = 0;
                for (int i = 0; i < MAX_FINGERS; i++) {
                    mTracked[i] = false;
                }
                startPointer(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startPointer(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                updatePointers(event);
                break;
            case MotionEvent.ACTION_UP:
                updatePointers(event);
                return finishGesture(event.getEventTime() - mStartTime);
            case MotionEvent.ACTION_CANCEL:
                mFingers = 0;
                break;
        }
        return false;
    }

    private void startPointer(MotionEvent event, int index) {
        int id = event.getPointerId(index);
        if (id < MAX_FINGERS) {
            mTracked[id] = true;
            mStartX[id] = mLastX[id] = event.getX(index);
            mStartY[id] = mLastY[id] = event.getY(index);
        }
        mFingers = Math.max(mFingers, event.getPointerCount());
    }

    private void updatePointers(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            if (id < MAX_FINGERS && mTracked[id]) {
                mLastX[id] = event.getX(i);
                mLastY[id] = event.getY(i);
            }
        }
    }

    private boolean finishGesture(long duration) {
        int tracked = 0;
        float dx = 0;
        float dy = 0;
        for (int id = 0; id < MAX_FINGERS; id++) {
            if (mTracked[id]) {
                tracked++;
                dx += mLastX[id] - mStartX[id];
                dy += mLastY[id] - mStartY[id];
            }
        }
        int fingers = mFingers;
        mFingers = 0;
        if (mListener == null || tracked == 0) {
            return false;
        }
        dx /= tracked;
        dy /= tracked;
        if (Math.abs(dy) < SWIPE_MIN_DISTANCE_PX || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        // Screen y grows downwards, so moving up makes dy negative.
        return dy < 0 ? mListener.onSwipeUp(fingers, duration) : mListener.onSwipeDown(fingers, duration);
    }

    public interface OnMultiFingerGestureListener {
        boolean onSwipeUp(int fingers, long durationMs);

        boolean onSwipeDown(int fingers, long durationMs);
    }
}
