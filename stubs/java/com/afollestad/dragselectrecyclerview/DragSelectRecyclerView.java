/* Stand-in for afollestad drag-select-recyclerview (served only on the pre-androidx support RecyclerView): an androidx RecyclerView whose drag selection selects, through selection.SelectableAdapter, the cells between the start cell and the cell under the finger. */
package com.afollestad.dragselectrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import selection.SelectableAdapter;

public class DragSelectRecyclerView extends RecyclerView {

    private boolean dragSelectActive;
    private int initialSelection;
    private int minReached;
    private int maxReached;

    public DragSelectRecyclerView(Context context) {
        super(context);
    }

    public DragSelectRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSelectRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Starts (or stops) a drag selection at the given position; the cell itself is selected by the caller. */
    public void setDragSelectActive(boolean active, int initialSelection) {
        this.dragSelectActive = active && getAdapter() instanceof SelectableAdapter;
        this.initialSelection = initialSelection;
        this.minReached = initialSelection;
        this.maxReached = initialSelection;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!dragSelectActive) {
            return super.dispatchTouchEvent(e);
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragSelectActive = false;
            // The pressed cell never saw the moves: let it reset as on a cancelled touch.
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        } else if (action == MotionEvent.ACTION_MOVE) {
            View child = findChildViewUnder(e.getX(), e.getY());
            int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
            if (position != NO_POSITION) {
                selectRange(position);
            }
        }
        return true;
    }

    private void selectRange(int position) {
        SelectableAdapter<?> adapter = (SelectableAdapter<?>) getAdapter();
        int from = Math.min(initialSelection, position);
        int to = Math.max(initialSelection, position);
        minReached = Math.min(minReached, from);
        maxReached = Math.max(maxReached, to);
        for (int i = minReached; i <= maxReached; i++) {
            if (i != initialSelection) {
                adapter.setSelected(i, i >= from && i <= to);
            }
        }
    }
}
