/*
 * Four corner-handle ImageViews are children of this FrameLayout, and their x/y positions are the
 * polygon. dispatchDraw draws the children, then joins the handles' centres with lines. Each
 * handle has its own CornerDragListener that moves it and invalidates the view so the lines
 * follow. getPoints reads the handles and keys them by geometry through getOrderedPoints,
 * setPoints writes keyed positions back, and isValidShape checks a keyed set.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melmerix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanner.Dimens;

/**
 * Four draggable corner handles over the image, joined by lines. The view is the image plus a
 * margin of half a handle on each side, so a point (x, y) of the image is the handle's left/top.
 * Corner keys: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
 */
public class PolygonView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ImageView[] corners = new ImageView[4];
    /**
     * Handles are 2*padding square, so a handle's left/top plus padding is its centre.
     */
    private final int padding;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) getResources().getDimension(Dimens.polygonPadding);
        paint.setColor(Color.parseColor("#3F51B5"));
        // The stroke is 3 dp, converted to pixels with the display density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        for (int i = 0; i < 4; i++) {
            ImageView corner = new ImageView(context);
            corner.setImageResource(R.drawable.scan_corner);
            corner.setOnTouchListener(new CornerDragListener());
            addView(corner, new LayoutParams(2 * padding, 2 * padding));
            corners[i] = corner;
        }
    }

    /** The corners' positions on the image, keyed as getOrderedPoints keys them. */
    public Map<Integer, PointF> getPoints() {
        // After dragging, handle index 0..3 need not match a corner, so positions are keyed by
        // geometry, not by index.
        List<PointF> points = new ArrayList<PointF>();
        for (ImageView corner : corners) {
            points.add(new PointF(corner.getX(), corner.getY()));
        }
        return getOrderedPoints(points);
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        // Any other map size is ignored and the handles stay put. Handle i takes key i, so handle
        // index and corner key agree again afterwards.
        if (pointFMap.size() == 4) {
            for (int i = 0; i < 4; i++) {
                corners[i].setX(pointFMap.get(i).x);
                corners[i].setY(pointFMap.get(i).y);
            }
            invalidate();
        }
    }

    /**
     * Keys four points by corner: the smallest x + y is the top left, the largest the bottom
     * right; the largest x - y is the top right, the smallest the bottom left.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> points) {
        // All four start at the first point so each comparison has a candidate. For (0,0), (10,0),
        // (0,10), (10,10), the sums are 0, 10, 10, 20 and the differences 0, 10, -10, 0. That
        // gives top left (0,0), bottom right (10,10), top right (10,0) and bottom left (0,10).
        // Strict comparisons keep the earlier point on ties, and a skewed shape can give one point
        // two keys.
        PointF topLeft = points.get(0), topRight = points.get(0);
        PointF bottomLeft = points.get(0), bottomRight = points.get(0);
        for (PointF p : points) {
            if (p.x + p.y < topLeft.x + topLeft.y) topLeft = p;
            if (p.x + p.y > bottomRight.x + bottomRight.y) bottomRight = p;
            if (p.x - p.y > topRight.x - topRight.y) topRight = p;
            if (p.x - p.y < bottomLeft.x - bottomLeft.y) bottomLeft = p;
        }
        Map<Integer, PointF> orderedPoints = new HashMap<Integer, PointF>();
        orderedPoints.put(0, topLeft);
        orderedPoints.put(1, topRight);
        orderedPoints.put(2, bottomLeft);
        orderedPoints.put(3, bottomRight);
        return orderedPoints;
    }

    /** True for four corners that go round a convex shape of some area, in one turning direction. */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        if (pointFMap.size() != 4) {
            return false;
        }
        // Keys 0, 1, 3, 2 go round the quadrilateral: top left, top right, bottom right, bottom
        // left.
        PointF[] ring = {pointFMap.get(0), pointFMap.get(1), pointFMap.get(3), pointFMap.get(2)};
        for (int i = 0; i < 4; i++) {
            PointF a = ring[i], b = ring[(i + 1) % 4], c = ring[(i + 2) % 4];
            // The z of the cross product of edges a→b and b→c. With y pointing down, a clockwise
            // turn on screen is positive. For the square (0,0), (10,0), (10,10), (0,10), the turn
            // at (10,0) is 10*10 - 0*0 = 100. A zero (collinear) or negative turn rejects the
            // shape.
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (cross <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Sides follow the same 0-1-3-2 ring, so a correctly keyed set draws a closed outline with
        // no crossing.
        int[][] sides = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] side : sides) {
            ImageView from = corners[side[0]], to = corners[side[1]];
            // Adding padding moves from a handle's left/top to its centre.
            canvas.drawLine(from.getX() + padding, from.getY() + padding,
                    to.getX() + padding, to.getY() + padding, paint);
        }
    }

    /** Moves a corner with the finger, kept on the image. */
    private class CornerDragListener implements OnTouchListener {
        /**
         * Raw screen coordinates are used because the handle moves under the finger, which would
         * shift event-relative coordinates.
         */
        private float downX, downY, startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = startX + event.getRawX() - downX;
                    float y = startY + event.getRawY() - downY;
                    // Clamped so the whole handle stays in the view: left/top runs from 0 to size
                    // − 2*padding, which are the image's own bounds given the margin.
                    v.setX(Math.max(0, Math.min(x, getWidth() - 2 * padding)));
                    v.setY(Math.max(0, Math.min(y, getHeight() - 2 * padding)));
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
