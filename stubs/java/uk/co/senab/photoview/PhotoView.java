/*
 * Stand-in for uk.co.senab.photoview.PhotoView (PhotoView library). The served 1.2.4 lacks
 * centerOnPoint, setCentering and clearCenter, which MapFragment calls, so this folder replaces
 * the package. A small working replacement written from the app's callers (MapFragment,
 * MapManager): an ImageView whose picture is first fitted by its scale type and can then be
 * zoomed by pinch and double tap (1x to 3x) and panned by dragging, always kept on screen. Single
 * taps go to OnPhotoTapListener as fractions of the picture when they hit it, else to
 * OnViewTapListener. centerOnPoint puts a picture point in the middle of the view at a scale;
 * while centering is on, zooming and re-layout keep that point in the middle; clearCenter forgets
 * the point.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    // No field initialisers: the ImageView constructor calls setScaleType and setImageDrawable
    // before they would run, so init() sets everything up afterwards.
    private boolean mReady;
    private ScaleType mScaleType;
    private Matrix mBaseMatrix;
    private Matrix mSuppMatrix;
    private Matrix mDrawMatrix;
    private float[] mValues;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private PhotoViewAttacher.OnMatrixChangedListener mMatrixChangeListener;
    private PhotoViewAttacher.OnPhotoTapListener mPhotoTapListener;
    private PhotoViewAttacher.OnViewTapListener mViewTapListener;

    /** Picture point to keep in the middle, in drawable coordinates; null when there is none. */
    private PointF mCenterPoint;
    private boolean mCentering;
    /** centerOnPoint came before the view had a size; it is applied at the next layout. */
    private float mPendingCenterScale;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (mScaleType == null) {
            mScaleType = ScaleType.FIT_CENTER;
        }
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        mValues = new float[9];
        super.setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomTo(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mReady = true;
        resetMatrix();
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /** The zoom on top of the fitted picture: 1 when not zoomed. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to the scale and moves the picture so the point, in drawable coordinates, sits in the
     * middle of the view, as far as the picture's edges allow.
     */
    public void centerOnPoint(PointF point, float scale) {
        mCenterPoint = new PointF(point.x, point.y);
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        if (getViewWidth() <= 0 || getViewHeight() <= 0) {
            mPendingCenterScale = target;
            return;
        }
        mPendingCenterScale = 0f;
        mSuppMatrix.reset();
        mSuppMatrix.postScale(target, target);
        moveCenterPointToMiddle();
        applyMatrix();
    }

    /** While on, zooming and layout changes keep the point of the last centerOnPoint in the middle. */
    public void setCentering(boolean centering) {
        mCentering = centering;
        if (centering && mCenterPoint != null) {
            moveCenterPointToMiddle();
            applyMatrix();
        }
    }

    public void clearCenter() {
        mCenterPoint = null;
        mPendingCenterScale = 0f;
    }

    /** The matrix that maps drawable coordinates to view coordinates. */
    public Matrix getDisplayMatrix() {
        return new Matrix(getDrawMatrix());
    }

    /** The picture's rectangle in view coordinates, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null || !mReady) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is what the ImageView itself draws with; any other type chooses the fit of the
        // unzoomed picture.
        if (scaleType == null || scaleType == ScaleType.MATRIX) {
            return;
        }
        mScaleType = scaleType;
        if (mReady) {
            updateBaseMatrix();
            applyMatrix();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mScaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mReady) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
        if (mCenterPoint != null && mPendingCenterScale > 0f) {
            centerOnPoint(mCenterPoint, mPendingCenterScale);
            return;
        }
        if (mCentering && mCenterPoint != null) {
            moveCenterPointToMiddle();
        }
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                parent.requestDisallowInterceptTouchEvent(false);
            } else {
                // A zoomed picture or a pinch keeps the drag for itself.
                parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
            }
        }
        return true;
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (mPhotoTapListener != null && rect != null && rect.width() > 0 && rect.height() > 0
                && rect.contains(x, y)) {
            mPhotoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else if (mViewTapListener != null) {
            mViewTapListener.onViewTap(this, x, y);
        }
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        if (mCentering && mCenterPoint != null) {
            moveCenterPointToMiddle();
        }
        applyMatrix();
    }

    private void moveCenterPointToMiddle() {
        float[] pts = new float[] { mCenterPoint.x, mCenterPoint.y };
        getDrawMatrix().mapPoints(pts);
        mSuppMatrix.postTranslate(getViewWidth() / 2f - pts[0], getViewHeight() / 2f - pts[1]);
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private int getViewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /** Fits the unzoomed picture into the view the way its scale type says. */
    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        if (d == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float scale;
        switch (mScaleType) {
            case CENTER_INSIDE:
                scale = Math.min(1f, Math.min(viewWidth / dw, viewHeight / dh));
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
                break;
            default:
                RectF src = new RectF(0, 0, dw, dh);
                RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    /**
     * Keeps the picture on screen (centred on an axis where it is smaller than the view, else
     * with no gap at its edges), shows the matrix and tells the listener.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = getViewWidth();
            float viewHeight = getViewHeight();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(new Matrix(getDrawMatrix()));
        if (mMatrixChangeListener != null && rect != null) {
            mMatrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }
}
