/*
 * A single callback that takes only the adapter position of the pressed cell.
 */
package listeners;

/** Told the position of a grid cell that was long pressed. */
public interface ItemLongClickListener {
    void onItemLongClick(int position);
}
