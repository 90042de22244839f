/*
 * Stand-in for uk.co.senab.photoview.PhotoViewAttacher (PhotoView library). The served 1.2.4
 * lacks members that MapFragment calls on PhotoView, so this folder replaces the package. Written
 * from the app's callers (MapFragment, MapManager): here it only holds the listener interfaces
 * through which PhotoView reports taps and matrix changes; PhotoView does the zooming itself.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.View;

public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    /** Called whenever zoom or pan moves the picture; the rectangle is the picture in view pixels. */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    /** Called for a single tap on the picture; x and y are fractions (0..1) of its width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** Called for a single tap outside the picture; x and y are view pixels. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
