package expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * A list of groups, each row of a group followed by the rows of its children. A subclass tells how
 * many children each group shows now (0 while folded) and binds the rows.
 */
public abstract class ExpandableListAdapter extends RecyclerView.Adapter {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * The child count of each group as the list last showed it, to find groups folded since.
     */
    private int[] shownChildCounts = new int[0];

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List payloads);

    public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition,
                                               List payloads);

    @Override
    public int getItemCount() {
        // Each group adds its own row plus its shown children; child counts {2, 0} give 4 rows.
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + getChildCount(g);
        }
        return count;
    }

    /**
     * {group, child} of an adapter position; child is -1 for a group row.
     */
    private int[] locate(int position) {
        // Walks the groups from the top on every call. With child counts {2, 0}, positions 0..3
        // map to {0,-1}, {0,0}, {0,1}, {1,-1}. A position past the last row throws.
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int children = getChildCount(g);
            if (position < children) {
                return new int[]{g, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Full binds reach the subclass with an empty payload list, never null.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int[] location = locate(position);
        if (location[1] < 0) {
            onBindGroupViewHolder(holder, location[0], payloads);
        } else {
            onBindChildViewHolder(holder, location[0], location[1], payloads);
        }
    }

    /**
     * The groups changed: every row is redrawn.
     */
    public void notifyDataChanged() {
        // The snapshot must match what the list shows, or collapseOtherGroups would remove rows
        // that are no longer there.
        shownChildCounts = currentChildCounts();
        notifyDataSetChanged();
    }

    /**
     * Called when a tapped group has just been opened or folded, before its own rows are inserted
     * or removed: removes the rows of the other groups that opening it folded.
     */
    public void collapseOtherGroups() {
        int[] now = currentChildCounts();
        // With a different group count, old and new rows can't be paired, so everything is
        // redrawn.
        if (now.length != shownChildCounts.length) {
            notifyDataChanged();
            return;
        }
        boolean opened = false;
        for (int g = 0; g < now.length; g++) {
            // Other groups' rows are removed only when some group went from folded to open. A
            // plain fold of the tapped group is left to the caller.
            opened |= shownChildCounts[g] == 0 && now[g] > 0;
        }
        int position = 0;
        for (int g = 0; g < now.length; g++) {
            position++;
            // Removed rows are not skipped: after the removal the next group's row moves up to
            // this position. With shown {3, 0, 2} and now {0, 2, 2}, rows 1 to 3 go and group 1's
            // row moves up to 1.
            if (opened && shownChildCounts[g] > 0 && now[g] == 0) {
                notifyItemRangeRemoved(position, shownChildCounts[g]);
            } else {
                position += shownChildCounts[g];
            }
        }
        // The tapped group's own rows are notified by the caller right after.
        shownChildCounts = now;
    }

    private int[] currentChildCounts() {
        int[] counts = new int[getGroupCount()];
        for (int g = 0; g < counts.length; g++) {
            counts[g] = getChildCount(g);
        }
        return counts;
    }
}
