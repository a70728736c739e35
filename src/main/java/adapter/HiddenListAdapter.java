package adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import result.LoadResult;

/**
 * The rows of the hidden folders screen: the hidden folders (MusicSet) first, then the hidden
 * tracks (Music).
 */
public abstract class HiddenListAdapter extends RecyclerView.Adapter {
    protected final List items = new ArrayList();

    /**
     * Rebuilds the rows from scratch. A null part is skipped, so the tracks still show when there
     * are no folders.
     */
    public void setData(LoadResult result) {
        items.clear();
        if (result.getFolders() != null) {
            items.addAll(result.getFolders());
        }
        if (result.getMusics() != null) {
            items.addAll(result.getMusics());
        }
        // A full refresh, since rows may have been added, removed or reordered.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
