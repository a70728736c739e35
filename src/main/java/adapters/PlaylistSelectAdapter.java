/*
 * Lists playlists with a pick mark and keeps the picks in selectedSets, a LinkedHashSet that holds
 * them in the order picked. setMusicSets, setSelectedSets and select change the picks and redraw
 * every row; a tap toggles only its own row's pick and mark. After each change the listener, if
 * one is set, gets the new count.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.core.MusicSetHelper;
import app.image.ImageOptions;
import image.ImageLoader;
import theme.ThemeManager;
import ui.adapter.BaseRecyclerAdapter;

/**
 * The playlists to pick from, each with a check box. A playlist marked "disabled" (it holds all
 * the tracks already) is shown faded and can't be picked.
 */
public class PlaylistSelectAdapter extends BaseRecyclerAdapter {

    /**
     * Told the number of picked playlists after each change.
     */
    public interface SelectionListener {
        void onSelectCountChanged(int selectedCount);
    }

    private final LayoutInflater inflater;
    private final List<MusicSet> musicSets = new ArrayList<>();
    /**
     * Membership relies on MusicSet equality and hashing; picks survive a new list only when they
     * compare equal to sets in it.
     */
    private final Set<MusicSet> selectedSets = new LinkedHashSet<>();
    private SelectionListener selectionListener;

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Shows the playlists; picks of playlists no longer listed, or now disabled, are dropped.
     */
    public void setMusicSets(List list) {
        musicSets.clear();
        musicSets.addAll(list);
        // Example: picks {A, B} and a new list [B, C] with B now disabled leave no picks; with B
        // enabled, the picks become {B}.
        selectedSets.retainAll(musicSets);
        for (MusicSet set : musicSets) {
            if (isDisabled(set)) {
                selectedSets.remove(set);
            }
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public Set getSelectedSets() {
        // Returns the adapter's own set, so changes made through it skip the listener and the
        // redraw.
        return selectedSets;
    }

    public void setSelectedSets(Set sets) {
        selectedSets.clear();
        selectedSets.addAll(sets);
        notifyDataSetChanged();
        notifySelection();
    }

    /**
     * Picks the playlist, for example one just made.
     */
    public void select(MusicSet musicSet) {
        selectedSets.add(musicSet);
        notifyDataSetChanged();
        notifySelection();
    }

    private static boolean isDisabled(MusicSet set) {
        // Compared with the constant first, so a null status counts as enabled.
        return "disabled".equals(set.getStatus());
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectCountChanged(selectedSets.size());
        }
    }

    @Override
    public int getItemCount() {
        return musicSets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_music_set_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind(musicSets.get(position));
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView coverView;
        final TextView titleView;
        final TextView countView;
        final ImageView selectView;
        MusicSet musicSet;

        Holder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_artist);
            selectView = itemView.findViewById(R.id.music_item_menu);
            // The whole row is the tap target, not only the mark.
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(MusicSet set) {
            musicSet = set;
            ImageLoader.loadMusicSetCover(coverView, set, ImageOptions.getMusicSetCover(set.getId(), 0));
            titleView.setText(set.getName());
            countView.setText(MusicSetHelper.formatSongCount(set.getMusicCount()));
            boolean disabled = isDisabled(set);
            itemView.setEnabled(!disabled);
            // Disabled rows are drawn faded and turned off, and their mark shows as on although
            // they are never in selectedSets.
            itemView.setAlpha(disabled ? 0.4f : 1f);
            selectView.setSelected(disabled || selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            if (isDisabled(musicSet)) {
                return;
            }
            // remove returns false when the set was not picked, which turns the tap into an add;
            // together the two steps toggle the pick.
            if (!selectedSets.remove(musicSet)) {
                selectedSets.add(musicSet);
            }
            // Only this row's mark is updated, so a tap causes no full redraw.
            selectView.setSelected(selectedSets.contains(musicSet));
            notifySelection();
        }
    }
}
