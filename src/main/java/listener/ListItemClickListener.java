package listener;

import android.view.View;

/**
 * Click on one item of a list; view is the clicked view (may be null), position the adapter
 * position.
 */
public interface ListItemClickListener {
    void onItemClick(Object item, View view, int position);
}
