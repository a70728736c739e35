package drag;

import ui.adapter.BaseRecyclerAdapter;

/**
 * Base of the list adapters whose rows can be reordered by dragging ({@link DragCallback} calls
 * onItemMove); their holders extend {@link BaseRecyclerAdapter.BaseViewHolder}.
 */
public abstract class RecyclerAdapter extends BaseRecyclerAdapter implements DragSortListener {
}
