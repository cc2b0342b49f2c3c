/*
 * Draws its drawable through one Matrix. fit() resets the matrix to centre the whole picture at
 * zoom 1. Pinch and double tap scale it about the touch point, with zoom clamped to 1..5, and a
 * drag moves it only while zoomed. After every scale or pan, keepInside() adds a correcting
 * translation so an overflowing side leaves no gap and a side that fits stays centred. The zoom
 * field is the scale relative to the fitted picture and must be reset whenever the matrix is
 * refitted.
 */
package com.km.vault.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture, zooms it with a pinch (1x to 5x) or a double tap, and pans
 * it with a drag while zoomed.
 */
public class ZoomableImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;
    /**
     * Every change to it is followed by setImageMatrix, either directly or through keepInside,
     * because the view draws only what was last set.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scale relative to the fitted picture, kept between 1 and MAX_ZOOM by zoomBy and reset to 1
     * by fit.
     */
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw through the matrix given to setImageMatrix instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At zoom 1 the picture already fits, so drags are ignored. dx and dy are the
                // distances scrolled, so they are negated to make the picture follow the finger.
                if (zoom > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    keepInside();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles the view: it returns to the fitted picture when zoomed,
                // otherwise it zooms 2.5x about the tapped point.
                if (zoom > 1f) fit();
                else zoomBy(2.5f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A new bitmap may have a different intrinsic size, so the matrix is refitted.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fit() returns early while the width is 0, so the first real size must trigger a refit.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event so a pinch and a drag can run together. Returning true
        // keeps the rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void fit() {
        Drawable d = getDrawable();
        // zoom is reset before the early return, so an empty or unmeasured view still starts at
        // 1x.
        zoom = 1f;
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        // CENTER scales uniformly to the largest size that fits and centres the result. A
        // 2000x1000 picture in a 1000x1000 view is scaled 0.5 to 1000x500 and moved down 250.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float x, float y) {
        // The target is clamped first, and the matrix is scaled by the ratio actually allowed. At
        // zoom 4, a factor of 2 gives next 5, so the scale is 1.25 about (x, y). At zoom 1, a
        // factor of 0.8 gives a ratio of 1 and nothing changes.
        float next = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        matrix.postScale(next / zoom, next / zoom, x, y);
        zoom = next;
        keepInside();
    }

    /** Keeps the picture over the view: no gap on a side it overflows, centred on one it does not. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) return;
        // The intrinsic bounds mapped through the matrix give where the picture sits on screen
        // now.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // If the picture is narrower than the view, it is shifted to the centre. If wider, any gap
        // on the left or right is closed. For a view 1000 wide and a picture from 100 to 1600, dx
        // = min(0,-100) + max(0,1000-1600) = -100. Only one term can be non-zero at a time.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
