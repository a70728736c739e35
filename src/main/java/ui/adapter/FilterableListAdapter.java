/*
 * Keeps an unfiltered source list and rebuilds the displayed list from it with the subclass's
 * matches test whenever the items or the filter text change. It then notifies the list and calls
 * onDataChanged.
 */
package ui.adapter;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter extends BaseItemAdapter {
    protected String filterText = "";
    protected List sourceList;

    public FilterableListAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
        this.displayList = new ArrayList();
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        // Null is stored as an empty string. Without a source list only the text is kept, and the
        // next setItems applies it.
        this.filterText = filterText == null ? "" : filterText;
        if (sourceList != null) {
            displayList.clear();
            for (Object item : sourceList) {
                if (matches(item, this.filterText)) {
                    displayList.add(item);
                }
            }
            notifyDataSetChanged();
            onDataChanged();
        }
    }

    public void setItems(List items) {
        sourceList = items;
        // A null item list leaves the displayed list empty.
        displayList.clear();
        if (items != null) {
            for (Object item : items) {
                if (matches(item, filterText)) {
                    displayList.add(item);
                }
            }
        }
        notifyDataSetChanged();
        onDataChanged();
    }

    public abstract boolean matches(Object item, String filterText);
}
