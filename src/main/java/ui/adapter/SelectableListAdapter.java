/*
 * Adds an insertion-ordered selection set to the filterable list. Clicking a row toggles its item
 * in the set, and each change is reported as a count to an optional listener.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SelectableListAdapter extends FilterableListAdapter {
    /**
     * LinkedHashSet keeps click order when the selection is iterated.
     */
    protected final Set selectedItems = new LinkedHashSet();
    protected SelectionCountListener listener;

    public SelectableListAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    public Set getSelectedItems() {
        // Returns the adapter's own set, not a copy.
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public boolean isItemSelected(Object item) {
        return selectedItems.contains(item);
    }

    public void setSelectionListener(SelectionCountListener listener) {
        this.listener = listener;
    }

    @Override
    public void refreshSelectionCount() {
        super.refreshSelectionCount();
        // Read into a local so the null check and the call use the same reference.
        SelectionCountListener listener = this.listener;
        if (listener != null) {
            listener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    public void onItemChanged(int position) {
        super.onItemChanged(position);
        SelectionCountListener listener = this.listener;
        if (listener != null) {
            listener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    protected void onItemClick(Object item, View view, int position) {
        // remove returns false when the item was absent, and the item is then added, so one click
        // toggles it.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        onItemChanged(position);
        super.onItemClick(item, view, position);
    }
}
