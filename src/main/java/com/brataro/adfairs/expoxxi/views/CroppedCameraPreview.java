/*
 * Wraps a single CameraPreview in a ViewGroup that always measures itself as 500 by 600, whatever
 * its parent allows. It lays the preview out at 1200 by 1800 from its top-left corner, so only the
 * top-left part of the preview falls inside the group's bounds.
 */
package com.brataro.adfairs.expoxxi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.brataro.adfairs.expoxxi.views.qrscanner.CameraPreview;

public class CroppedCameraPreview extends ViewGroup {

    private CameraPreview mCameraPreview;

    public CroppedCameraPreview(Context context) {
        super(context);
        mCameraPreview = new CameraPreview(context, null);
        mCameraPreview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mCameraPreview);
    }

    public CroppedCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraPreview = new CameraPreview(context, null);
        mCameraPreview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mCameraPreview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the parent always gets a fixed 500 by 600 size.
        setMeasuredDimension(500,600);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mCameraPreview != null) {
            // The child is placed at 1200 by 1800, larger than the 500 by 600 parent, so the rest
            // of the preview lies outside the group's bounds.
            mCameraPreview.layout(0, 0, 1200, 1800);
        }
    }

    public CameraPreview getCameraPreview() {
        return mCameraPreview;
    }
}
