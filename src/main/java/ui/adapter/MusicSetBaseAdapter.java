/*
 * Binds a screen's list of music sets as selectable rows, inflating a list or grid layout by view
 * type. The set list and the selected-set list are passed in and held, not copied, so a tap
 * changes the screen's own selection, after which the screen's updateTitle runs through the stored
 * Runnable. Switching grid mode or orientation rebinds every row.
 */
package ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

import app.core.MusicSetHelper;
import theme.ThemeManager;

/**
 * Rows of music sets to pick several of, as a list (view type 1) or a grid (view type 2). The
 * set list and the selection belong to the screen; a tap adds the set to the selection or takes
 * it out, and the screen updates its title.
 */
public abstract class MusicSetBaseAdapter extends BaseRecyclerAdapter {
    /**
     * View types; getItemViewType returns one of them for every row, so all rows share one layout
     * at a time.
     */
    private static final int TYPE_LIST = 1;
    private static final int TYPE_GRID = 2;

    protected final BaseActivity activity;
    protected final MusicRecyclerView recyclerView;
    private final Runnable selectionChanged;
    private final List sets;
    private final List selectedSets;
    public boolean gridMode;
    /** Landscape: the grid has wider gaps. */
    protected boolean largeSpacing;
    /** 1 in the grid, 0 in the list; picks the default cover. */
    protected int coverMode;

    /**
     * The two protected constructors pass the activity's updateTitle as selectionChanged; this one
     * only stores the shared lists.
     */
    private MusicSetBaseAdapter(BaseActivity activity, Runnable selectionChanged, MusicRecyclerView recyclerView, List sets, List selectedSets) {
        this.activity = activity;
        this.selectionChanged = selectionChanged;
        this.recyclerView = recyclerView;
        this.sets = sets;
        this.selectedSets = selectedSets;
    }

    protected MusicSetBaseAdapter(ActivityMusicSetEdit activity, MusicRecyclerView recyclerView, List sets, List selectedSets) {
        this(activity, activity::updateTitle, recyclerView, sets, selectedSets);
    }

    protected MusicSetBaseAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, List sets, List selectedSets) {
        this(activity, activity::updateTitle, recyclerView, sets, selectedSets);
    }

    /**
     * Loads the set's cover into the row's image.
     */
    protected abstract void loadCover(ImageView imageView, MusicSet musicSet, int position);

    /**
     * Changes the view type of every row, so notifyDataSetChanged makes the list create holders
     * with the other layout; coverMode follows, 1 for grid and 0 for list.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
        coverMode = gridMode ? 1 : 0;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and rebinds every row so the change shows.
     */
    public void setLandscape(boolean landscape) {
        largeSpacing = landscape;
        notifyDataSetChanged();
    }

    /**
     * Counts the shared set list directly, so a change to it by the screen must be followed by a
     * notify call.
     */
    @Override
    public int getItemCount() {
        return sets.size();
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts differ by view type only; every holder is a SetHolder whatever the type.
        int layout = viewType == TYPE_GRID ? R.layout.activity_music_set_edit_grid_item : R.layout.activity_music_set_edit_item;
        return new SetHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SetHolder) holder).bind((MusicSet) sets.get(position), position);
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView coverView;
        final TextView titleView;
        final TextView countView;
        final ImageView selectView;
        MusicSet musicSet;

        SetHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_artist);
            selectView = itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        /**
         * The row height comes from getItemHeight for the view type; the base returns 0, which
         * leaves the inflated height in place, and null layout params are also left alone.
         */
        void bind(MusicSet set, int position) {
            musicSet = set;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            int height = getItemHeight(getItemViewType());
            if (params != null && height > 0) {
                params.height = height;
            }
            loadCover(coverView, set, position);
            titleView.setText(MusicSetHelper.getMusicSetPath(set));
            countView.setText(MusicSetHelper.formatSongCount(set.getMusicCount()));
            // The check mark reflects membership in the shared selection, so recycled rows show
            // the right state after scrolling.
            selectView.setSelected(selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            // Toggles: remove returns false when the set is not selected, and only then is it
            // added; tapping an unselected set adds it, tapping again removes it.
            if (!selectedSets.remove(musicSet)) {
                selectedSets.add(musicSet);
            }
            selectView.setSelected(selectedSets.contains(musicSet));
            // Runs after the list is updated so the callback sees the new selection.
            selectionChanged.run();
        }
    }
}
