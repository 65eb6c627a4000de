/*
 * Three matrices make up the picture. baseMatrix fits the drawable into the view. zoomMatrix holds
 * the user's zoom and pan in view coordinates. drawMatrix is their product and goes to the
 * ImageView. Each touch first passes onTouchEvent, which decides whether the parent may intercept
 * and fires the two-finger callbacks, then goes to the scale and gesture detectors. Their
 * callbacks change zoomMatrix and call applyMatrix, which clamps the photo to the view and
 * redraws. A new drawable or a new view size rebuilds baseMatrix.
 */
package com.garvevel.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView whose photo fits the view and can be zoomed: pinch (1x to 3x), double tap (fit or
 * 2.5x at the tap), and dragged while zoomed. While zoomed it keeps drags from the parent pager,
 * until the photo's edge is reached, so a drag past the edge still turns the page.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds only uniform scales and translations, so its X scale is the zoom level. Clamping
     * corrections from applyMatrix are stored here, so they persist.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Scratch matrix that getDisplayRect also overwrites; it is always rebuilt from base and zoom
     * before use.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused on each getDisplayRect call, so a returned rect is only valid until the next call.
     */
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private PhotoViewListeners.OnPhotoTapListener photoTapListener;
    private PhotoViewListeners.OnDoubleTouchListener doubleTouchListener;
    /**
     * Set from a second finger going down until the touch is back to one finger or ends, so that a
     * third finger does not fire the start callback again.
     */
    private boolean doubleTouch = false;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the resulting zoom to 1..3 and scales by the ratio that reaches it.
                // Example: at 2.8 with a gesture factor of 1.2, 3.36 becomes 3, so the factor
                // applied is about 1.071.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    // Tap position as a fraction of the shown photo. For a rect with left 100 and
                    // width 800, a tap at x 500 gives 0.5. Taps beside the photo give values
                    // outside 0..1. An empty rect gives 0 instead of dividing by zero.
                    float x = rect.width() > 0 ? (e.getX() - rect.left) / rect.width() : 0;
                    float y = rect.height() > 0 ? (e.getY() - rect.top) / rect.height() : 0;
                    photoTapListener.onPhotoTap(PhotoView.this, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 threshold absorbs float drift. When zoomed, the factor 1/scale returns
                // to the fit (3 gives 0.333). When unzoomed, it zooms to 2.5 around the tap.
                float factor = (getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE) / getScale();
                zoomMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Returning false when not zoomed, or during a pinch, leaves the drag unhandled
                // here.
                if (scaleDetector.isInProgress() || getScale() <= 1.01f) {
                    return false;
                }
                RectF rect = getDisplayRect();
                // Checked before moving. A negative dx means the finger moved right, revealing the
                // left side, and that side is at its limit once left is at or past 0.
                boolean atEdge = dx < 0 ? rect.left >= 0 : rect.right <= getWidth();
                // The view may be pushed past its edge here; applyMatrix pulls it back.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                // At the edge a sideways drag goes back to the pager.
                if (atEdge && Math.abs(dx) > Math.abs(dy) && e2.getPointerCount() == 1) {
                    disallowParentIntercept(false);
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewListeners.OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnDoubleTouchListener(PhotoViewListeners.OnDoubleTouchListener listener) {
        doubleTouchListener = listener;
    }

    /** The zoom on top of the fitted photo: 1 when it just fits. */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each image setter resets the zoom, so a new photo starts at 1x.
        photoChanged();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        photoChanged();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        photoChanged();
    }

    /** A new photo starts fitted, unzoomed. */
    private void photoChanged() {
        // The reset must come first, because updateBaseMatrix ends in applyMatrix, which draws
        // with the zoom.
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The current zoom is kept across a resize; applyMatrix clamps it to the new bounds.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only a zoomed photo keeps the first finger from the pager; at 1x the pager can take
            // a swipe at once.
            disallowParentIntercept(getScale() > 1.01f);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && !doubleTouch) {
            doubleTouch = true;
            disallowParentIntercept(true);
            if (doubleTouchListener != null) {
                doubleTouchListener.onDoubleTouchStart();
            }
        } else if ((action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2)
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (doubleTouch) {
                doubleTouch = false;
                if (doubleTouchListener != null) {
                    doubleTouchListener.onDoubleTouchEnd();
                }
            }
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /** Fits the photo into the view, centred. */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Without a drawable, before layout, or with a drawable that reports no intrinsic size,
        // baseMatrix stays the identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // The smaller ratio fits the whole photo. Example: a 4000x3000 photo in a 1080x1920
            // view scales by 0.27 to 1080x810, and is moved down (1920-810)/2 = 555.
            float scale = Math.min(getWidth() / dw, getHeight() / dh);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        }
        applyMatrix();
    }

    /** Keeps the photo on screen (centred along a side that is smaller than the view) and draws it. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        float dx = 0;
        float dy = 0;
        // A side narrower than the view is centred; a wider side has any gap at an edge closed.
        // Example: width 2000 in a 1080 view with left at 50 gives dx -50.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        // An empty rect when there is no drawable has zero size, which the tap fractions check
        // for.
        displayRect.setEmpty();
        if (drawable != null) {
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            drawMatrix.mapRect(displayRect);
        }
        return displayRect;
    }
}
