package com.brataro.adfairs.expoxxi.views.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the camera preview is shown on. Its holder is public so the screen can add its
 * callback and hand it to the camera, and the last measured size is kept for choosing the
 * preview size.
 */
public class CameraPreview extends SurfaceView {

    public SurfaceHolder surfaceHolder;
    public int measuredWidht;
    public int measuredHeight;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidht = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
