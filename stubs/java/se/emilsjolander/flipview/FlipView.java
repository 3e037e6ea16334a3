/* Stand-in for the se.emilsjolander FlipView library: shows one page of a ListAdapter at a time; a flip (asked for, or a vertical swipe) shows that page and reports it to the listener. */
package se.emilsjolander.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    private ListAdapter adapter;
    private OnFlipListener onFlipListener;
    private int currentPage;
    private float downY;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        showPage(0);
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void smoothFlipTo(int page) {
        if (adapter == null || page < 0 || page >= adapter.getCount()) {
            throw new IllegalArgumentException("No page " + page);
        }
        // The real FlipView animates the flip; this stub swaps the page at once.
        showPage(page);
        if (onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    private void showPage(int page) {
        removeAllViews();
        currentPage = page;
        if (page < adapter.getCount()) {
            addView(adapter.getView(page, null, this));
        }
    }

    /** A vertical drag is taken from the page: a swipe up flips to the next page, a swipe down to the previous one. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && adapter != null) {
            float dy = event.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Unlike the real FlipView, the page does not follow the finger during a drag. When
            // the finger lifts, travel beyond touch slop flips one page: with a slop of 8 and dy
            // of -20 the result is currentPage + 1.
            int page = dy < -slop ? currentPage + 1 : dy > slop ? currentPage - 1 : currentPage;
            if (page != currentPage && page >= 0 && page < adapter.getCount()) {
                smoothFlipTo(page);
            }
        }
        return true;
    }
}
