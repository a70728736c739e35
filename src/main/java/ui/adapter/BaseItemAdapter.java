package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.ListItemClickListener;

/**
 * Adapter over a list of items shown by {@link BaseItemHolder}s, with an item click listener and
 * one selected item. Holders are bound in two steps: bindItem shows the item, reset shows its
 * state (selection), and a state refresh repeats only the second step.
 */
public abstract class BaseItemAdapter extends BaseRecyclerAdapter {
    /**
     * Payload of a change that only repaints the state of the rows.
     */
    private static final Object STATE_PAYLOAD = new Object();

    protected final LayoutInflater inflater;
    /**
     * The items in row order.
     */
    protected List displayList = new ArrayList();
    private Object selectedItem;
    private ListItemClickListener itemClickListener;

    public BaseItemAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Shows a copy of the given items; null shows none.
     */
    public void setItems(List items) {
        // Cleared and refilled in place, because getSourceList hands out this same list object and
        // holders of it see the new items.
        displayList.clear();
        if (items != null) {
            displayList.addAll(items);
        }
        // onDataChanged runs after the notify, with displayList already holding the new items.
        notifyDataSetChanged();
        onDataChanged();
    }

    public void setData(List items) {
        setItems(items);
    }

    /**
     * The list the rows are bound from, in row order.
     */
    public List getSourceList() {
        return displayList;
    }

    public Object getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public int getDataCount() {
        return displayList.size();
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        // Any item is stored, even null or one not in the list; every row then repaints its state.
        this.selectedItem = item;
        notifyStateChanged();
    }

    public void setItemClickListener(ListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(ListItemClickListener listener) {
        setItemClickListener(listener);
    }

    /**
     * Called after the items change.
     */
    protected void onDataChanged() {
    }

    /**
     * Called by a holder when its item is clicked.
     */
    protected void onItemClick(Object item, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, view, position);
        }
    }

    /**
     * Repaints the state of one row.
     */
    public void onItemChanged(int position) {
        // The payload makes the partial bind below call only reset, not bindItem.
        notifyItemChanged(position, STATE_PAYLOAD);
    }

    /**
     * Repaints the state of every row after the selection changed.
     */
    public void refreshSelectionCount() {
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        // Every row gets the state payload, so none rebinds its item.
        notifyItemRangeChanged(0, getItemCount(), STATE_PAYLOAD);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        BaseItemHolder itemHolder = (BaseItemHolder) holder;
        // The item is stored before bindItem, so a click and any code in bind read the current
        // item.
        itemHolder.item = getItem(position);
        itemHolder.bindItem(itemHolder.item);
        itemHolder.reset();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind; any payload, this adapter's own or another,
        // only reruns reset.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ((BaseItemHolder) holder).reset();
        }
    }

    /**
     * Holder of one item; a click on the row, or on any view given this holder as click listener,
     * goes to the adapter's item click listener.
     */
    public abstract static class BaseItemHolder extends BaseViewHolder implements View.OnClickListener {
        private final BaseItemAdapter adapter;
        /**
         * The item bound to this holder.
         */
        protected Object item;

        public BaseItemHolder(BaseItemAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            // Set once here, so every row click reports the item bound most recently.
            itemView.setOnClickListener(this);
        }

        public BaseItemAdapter getAdapter() {
            return adapter;
        }

        /**
         * Shows the item; the same as bind.
         */
        public void bindItem(Object item) {
            bind(item);
        }

        public void bind(Object item) {
        }

        /**
         * Shows the state of the item; called after every bind and on every state refresh.
         */
        public void reset() {
            // Subclasses may override reset, refreshState or updateSelectionState; overriding one
            // skips those below unless it calls super.
            refreshState();
        }

        public void refreshState() {
            updateSelectionState();
        }

        public void updateSelectionState() {
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being removed
            // or the data is changing.
            adapter.onItemClick(item, v, getAdapterPosition());
        }
    }
}
