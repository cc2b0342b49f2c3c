/*
 * Stand-in for the before/after split image view library (com.alihafizji.splitimageview, not
 * served here). The background image is the ImageView's own image; the foreground is drawn over
 * it on the left splitPercent of the width. With unveil-on-touch a touch moves the split.
 */
package com.alihafizji.splitimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SplitImageView extends ImageView {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap foreground;
    private int splitPercent = 50;
    private boolean unveilOnTouch;
    private boolean debugDraw;

    public SplitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundImageURI(Uri uri) {
        setImageBitmap(uri == null ? null : load(uri));
    }

    public void setForegroundImageURI(Uri uri) {
        foreground = uri == null ? null : load(uri);
        invalidate();
    }

    public void setSplitPercent(int percent) {
        splitPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setUnveilOnTouch(boolean unveilOnTouch) {
        this.unveilOnTouch = unveilOnTouch;
    }

    /** Draws the split line when on. */
    public void setDebugDrawToShow(boolean show) {
        debugDraw = show;
        invalidate();
    }

    /** The looping unveil animation is not drawn by this stand-in. */
    public void setEnableAutomaticAnimation(boolean enable) {
    }

    private Bitmap load(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        float split = left + width * splitPercent / 100f;
        if (foreground != null) {
            Matrix matrix = new Matrix();
            Drawable background = getDrawable();
            if (background != null && background.getIntrinsicWidth() > 0 && background.getIntrinsicHeight() > 0) {
                matrix.set(getImageMatrix());
                matrix.preScale((float) background.getIntrinsicWidth() / foreground.getWidth(),
                        (float) background.getIntrinsicHeight() / foreground.getHeight());
            } else {
                matrix.setRectToRect(new RectF(0, 0, foreground.getWidth(), foreground.getHeight()),
                        new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            }
            canvas.save();
            canvas.clipRect(left, top, split, top + height);
            canvas.translate(left, top);
            canvas.concat(matrix);
            canvas.drawBitmap(foreground, 0, 0, paint);
            canvas.restore();
        }
        if (debugDraw) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(split, top, split, top + height, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!unveilOnTouch || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return super.onTouchEvent(event);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            setSplitPercent(Math.round((event.getX() - getPaddingLeft()) * 100 / width));
        }
        return true;
    }
}
