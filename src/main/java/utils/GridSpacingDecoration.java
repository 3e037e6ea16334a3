/*
 * Splits one spacing value between neighbouring cells so every gap between columns and rows equals
 * it while the outer edges get none, treating each item as one span wide.
 */
package utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Equal spacing of a dimension resource between the cells of a grid, none at its outer edges. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(Context context, int spacingRes) {
        spacing = context.getResources().getDimensionPixelSize(spacingRes);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        // Views that are being removed or not yet bound have no adapter position and keep zero
        // offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Example with spacing 12 and 3 columns: left/right come out as 0/8, 4/4 and 8/0, so each
        // inner gap is 8+4 or 4+8 = 12 and every cell gives up 8 in width.
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
