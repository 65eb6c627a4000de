/*
 * SeekBar is made to run along the view's height. Measure and size callbacks get width and height
 * swapped, and drawing rotates the canvas a quarter turn. Touches are turned into progress here
 * from the y coordinate, so the bar fills upward from the bottom.
 */
package com.norrenia.videoijkplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A vertical SeekBar (brightness and volume beside the video): the bottom is 0, the top is max.
 */
public class VSeekBar extends SeekBar {

    public VSeekBar(Context context) {
        super(context);
    }

    public VSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SeekBar measures as if lying flat with the specs swapped, and the result is swapped
        // back, so its length becomes the height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // SeekBar is given the swapped size, so its track runs the full height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating -90 about the origin moves the drawing above the view; the translation by
        // -height shifts it back into the bounds.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                // Touch y within the padded track, clamped so a drag past either end stops at 0 or
                // max.
                float y = Math.max(0, Math.min(height, event.getY() - getPaddingTop()));
                // Counted up from the bottom. Example: a track 200 high, touch 50 below the top,
                // max 100 gives round(100*150/200) = 75.
                setProgress(height > 0 ? Math.round(getMax() * (height - y) / height) : 0);
                // Re-runs the swapped size update so the thumb is placed again at the new
                // progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            default:
                break;
        }
        return true;
    }
}
