/*
 * Drives the ImageView's image matrix from touch gestures. Two matrices make up what is drawn:
 * baseMatrix fits the picture into the view and changes only in update, while suppMatrix holds the
 * user's zoom and pan; getDrawMatrix concatenates them. Each gesture changes suppMatrix and then
 * calls applyMatrix, which shifts it so the picture stays centred or covers the view and passes
 * the result to the ImageView. update has to run again after the picture or the view size changes.
 */
package com.evrerel.qidian.common.view.photoviewcb;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, pinch or double tap zooms
 * (1x to 3x), a drag moves a zoomed picture, and a single tap on the picture is reported with its
 * position as fractions (0..1) of the picture.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, reused by every getScale call.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Takes over the view's touch listener, replacing any listener set earlier.
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // The pinch factor is clamped so the zoom stays within 1..3x, e.g. at scale 2.5 a
                // factor of 1.5 would give 3.75, so the factor becomes 3/2.5 = 1.2.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        // Tap position as fractions of the drawn picture, e.g. a picture drawn
                        // from left 0 with width 1080 tapped at x 540 gives 0.5.
                        photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                                (e.getY() - rect.top) / rect.height());
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 2x and 1x: scale 1 gives factor 2, scale 2.5 gives factor 0.4
                // back to the fit.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only when zoomed and not during a pinch, so at 1x the drag is left to the
                // parent, such as a pager.
                if (getScale() > MIN_SCALE && !scaleDetector.isInProgress()) {
                    // The scroll distances are old minus new position, so the picture moves by
                    // their negatives to follow the finger.
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    ViewParent parent = imageView.getParent();
                    if (parent != null) {
                        // Stops the parent from taking over the drag, e.g. a ViewPager turning it
                        // into a page change while the picture is being panned.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix is only scaled uniformly and translated, so its X scale is the zoom relative
        // to the fitted picture; 1 means not zoomed.
        return values[Matrix.MSCALE_X];
    }

    /** fits the picture into the view again and drops any zoom */
    public void update() {
        Drawable d = imageView.getDrawable();
        // Size inside the padding; before layout this is zero or less and the base matrix stays
        // identity.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio, fits the whole picture and centres it, e.g. a
            // 2000x1000 picture in a 1000x1500 view is scaled by 0.5 to 1000x500 and moved down
            // 500.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** where the picture is drawn in the view, or null without a picture */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The picture's own rectangle mapped through the base and supp matrices gives where it
        // lands on screen.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    private Matrix getDrawMatrix() {
        // Base first, then supp, so zoom and pan act in view coordinates on the already fitted
        // picture.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** keeps a zoomed picture covering the view (or centred where it is smaller), then shows it */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float vw = imageView.getWidth();
            float vh = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Per axis, a picture no wider than the view is centred, e.g. view 1080 and picture
            // 800 at left 100 gives dx 40; a wider one is pulled back so no gap shows at either
            // edge, e.g. left 50 gives dx -50.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // Both detectors see every event; the gesture detector is called first in the OR so
        // short-circuiting never skips it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }
}
