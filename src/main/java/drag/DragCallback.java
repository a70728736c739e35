package drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that reorders rows by dragging: the adapter, when it is a
 * {@link DragSortListener}, swaps its data for every step, and a {@link DragViewHolder} is told
 * when its drag starts and ends. Swiping is not supported.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Decides per adapter position whether a row may be dragged, or dropped over.
     */
    public interface DragFilter {
        boolean canDrag(int position);
    }

    /**
     * The same filter under the name isDragEnabled.
     */
    public interface Callback extends DragFilter {
        boolean isDragEnabled(int position);

        @Override
        default boolean canDrag(int position) {
            return isDragEnabled(position);
        }
    }

    private final DragFilter filter;
    private boolean dragEnabled = true;
    private boolean longPressDragEnabled = true;

    /**
     * @param filter rows it refuses can't be dragged; null lets every row be dragged
     */
    public DragCallback(DragFilter filter) {
        this.filter = filter;
    }

    /**
     * With dragging off no row can move, even by ItemTouchHelper.startDrag.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Whether a long press starts a drag; when off, drags start only from startDrag calls.
     */
    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    private boolean canDrag(int position) {
        // When dragging is off, the filter is not asked.
        return dragEnabled && (filter == null || filter.canDrag(position));
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled && dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // getAdapterPosition can be -1 while the layout is changing, and a filter must handle it.
        // Flags of 0 keep the row from moving.
        if (!canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Grid cells can also move sideways.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // No swipe directions.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // A row the filter refuses cannot be passed over, so fixed rows keep their place.
        return canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Without a DragSortListener the rows move only on screen; the data keeps its order.
        if (adapter instanceof DragSortListener) {
            ((DragSortListener) adapter).onItemMove(from, to);
        }
        // Notified after the data moved, so a rebind shows the new order.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag ends or is cancelled, so onItemClear follows every onItemSelected.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemClear();
        }
    }
}
