/*
 * Subclasses supply the data and holders. This base keeps a sorted set of selected positions and
 * marks bound views as activated from it. Every change goes through setSelected, clearSelected or
 * restoreInstanceState, which refresh the affected rows and report the new count to the listener.
 * The caller saves and restores the set through a Bundle around recreation. Positions are stored
 * as they are, so they match the same items only if the data is unchanged.
 */
package selection;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The selection set behind a grid: positions that are selected, a listener told the new count on
 * each change, and save/restore through a Bundle.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String KEY_SELECTED = "selectable_adapter_selected";

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    private final TreeSet<Integer> selected = new TreeSet<>();
    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * A subclass that overrides this should call super, or the activated state stops following the
     * selection.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.itemView.setActivated(isSelected(position));
    }

    public boolean isSelected(int index) {
        return selected.contains(index);
    }

    public void setSelected(int index, boolean select) {
        // Set add and remove report whether anything changed, so selecting an already selected
        // cell notifies nothing.
        boolean changed = select ? selected.add(index) : selected.remove(index);
        if (changed) {
            notifyItemChanged(index);
            fireSelectionChanged();
        }
    }

    public void toggleSelected(int index) {
        setSelected(index, !isSelected(index));
    }

    public void clearSelected() {
        if (!selected.isEmpty()) {
            selected.clear();
            // Every formerly selected row needs rebinding, so the whole data set is refreshed.
            notifyDataSetChanged();
            fireSelectionChanged();
        }
    }

    public Integer[] getSelectedIndices() {
        // TreeSet order makes the indices ascending: selecting 7, 2 and 5 gives [2, 5, 7].
        return selected.toArray(new Integer[0]);
    }

    public void saveInstanceState(Bundle out) {
        out.putIntegerArrayList(KEY_SELECTED, new ArrayList<>(selected));
    }

    public void restoreInstanceState(Bundle in) {
        if (in != null && in.containsKey(KEY_SELECTED)) {
            selected.clear();
            // The saved positions replace the current set rather than merging with it. The
            // listener is told even when the restored set is empty, so a count of zero is reported
            // too.
            selected.addAll(in.getIntegerArrayList(KEY_SELECTED));
            notifyDataSetChanged();
            fireSelectionChanged();
        }
    }

    private void fireSelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }
}
