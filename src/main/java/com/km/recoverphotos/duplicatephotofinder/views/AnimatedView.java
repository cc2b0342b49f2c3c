/*
 * Animates a list of bitmap frames on an image view: each onDraw advances the index, draws the
 * frame, then posts frameTicker, which invalidates after 100 ms, causing the next onDraw and so
 * keeping the cycle going.
 */
package com.km.recoverphotos.duplicatephotofinder.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class AnimatedView extends AppCompatImageView {

    private final int frameDelay = 100;
    private Context context;
    private Handler handler;
    private int frameIndex = 0;
    private Point frameSize;
    public boolean stopped;

    private int initialFrames = 10;
    private int frameStep = 5;
    private ArrayList<Bitmap> frames;

    int offsetX = -1, offsetY = -1;

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        handler = new Handler();
    }

    private Runnable frameTicker = new Runnable() {
        public void run() {
            invalidate();
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while no frames are set. The index advances on every draw and wraps to 0
        // after the last frame.
        if (frames == null)
            return;
        // The index moves before drawing, so from the initial 0 the first frame shown is index 1;
        // with 3 frames the order is 1, 2, 0, 1.
        if (frameIndex >= frames.size() - 1) { // start over
            frameIndex = 0;
        } else
            frameIndex++;

        Rect rect;
        // With both offsets set, the frame is drawn at its own size from that corner; otherwise it
        // is scaled into a frameSize rect at the top left.
        if (offsetX != -1 && offsetY != -1) {
            rect = new Rect(offsetX, offsetY, offsetX + frames.get(frameIndex).getWidth(), offsetY + frames.get(frameIndex).getHeight());
        } else
            rect = new Rect(0, 0, frameSize.x, frameSize.y);

        if (stopped)
            handler.removeCallbacks(null);

        else {
            canvas.drawBitmap(frames.get(frameIndex), null, rect, null);

        }

        handler.postDelayed(frameTicker, frameDelay);
    }
}
