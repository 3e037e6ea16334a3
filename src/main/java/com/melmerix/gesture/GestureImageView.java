/*
 * Pinches go through a ScaleGestureDetector into setScale, which clamps the zoom and then
 * re-clamps the pan. Single-finger moves go to moveBy. The view is zoomed with scaleX/scaleY about
 * its centre and panned with translation, so the bitmap itself is never changed. onTouchEvent
 * takes every touch and stops the parent from intercepting while zoomed or multi-touch.
 */
package com.melmerix.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch (1x to 5x) and lets the zoomed image be dragged within its
 * bounds. While zoomed it keeps the touches from the parent, so a pager does not turn the page.
 */
public class GestureImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 5f;

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so it is multiplied into the
                // current scale.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float newScale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        // Moving by zero re-clamps the translation to the new scale's bounds, and zooming back to
        // 1x forces it to zero.
        moveBy(0, 0);
    }

    /** Moves the zoomed image by dx, dy, never past its edges. */
    public void moveBy(float dx, float dy) {
        // Scaling about the centre pushes each edge out by half the extra size. A width of 400 at
        // scale 2 gives maxX 200, so translationX stays within -200..200.
        float maxX = getWidth() * (scale - 1f) / 2f;
        float maxY = getHeight() * (scale - 1f) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // NaN marks a drag restarting after a finger lifted. The first move then only
                // records the position, and ACTION_DOWN clears the mark.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1
                        && !Float.isNaN(lastX)) {
                    moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger's drag starts afresh at its next move.
                lastX = Float.NaN;
                break;
            default:
                break;
        }
        if (getParent() != null) {
            // At 1x with one finger, the parent may take the gesture, such as a pager's swipe.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
