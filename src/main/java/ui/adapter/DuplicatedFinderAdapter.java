/*
 * Shows groups of duplicate tracks as an expandable list. Each group row shows a representative
 * track with its art, title, size and artist, and expanding it inserts one numbered child row per
 * copy, showing its file name and date. Group rows toggle their own expansion and patch the flat
 * positions in place. Child rows read and write their selection through the shared
 * DuplicateMusicViewModel. refreshStates sends an "updateState" payload over every row, so only
 * the selection markers of children are redrawn.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;

import java.util.List;

import app.audio.IntentUtils;
import app.library.ui.DuplicateMusicViewModel;
import duplicate.DuplicateGroup;
import image.ImageLoader;
import theme.ThemeManager;
import expandable.ExpandableListAdapter;
import util.ListUtils;
import util.MusicPathUtil;
import util.StringUtils;

public class DuplicatedFinderAdapter extends ExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * Holds the selection of child tracks. Child rows read it in updateSelection and write it on
     * click, so the adapter keeps no selection state of its own.
     */
    private final DuplicateMusicViewModel selectionHandler;
    /**
     * Raw list of DuplicateGroup objects, cast on each access and replaced only through setGroups.
     */
    private List groups;

    public DuplicatedFinderAdapter(LayoutInflater layoutInflater,
                                   DuplicateMusicViewModel selectionHandler) {
        inflater = layoutInflater;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public int getChildCount(int groupPosition) {
        DuplicateGroup group = (DuplicateGroup) groups.get(groupPosition);
        // Collapsed groups report zero children, so the flattened list holds child rows only under
        // expanded groups. For example, a group with 3 copies contributes 1 row when collapsed and
        // 4 when expanded.
        return !group.isExpanded() ? 0 : group.getChildCount();
    }

    @Override
    public int getGroupCount() {
        return ListUtils.size(groups);
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition,
                                      List payloads) {
        DuplicateGroup group = (DuplicateGroup) groups.get(groupPosition);
        ((ChildHolder) holder).bindChild(group.getChild(childPosition), childPosition);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, List payloads) {
        DuplicateGroup group = (DuplicateGroup) groups.get(groupPosition);
        ((GroupHolder) holder).bindGroup(group);
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return new ChildHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        return new GroupHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // A bind carrying the "updateState" payload, as sent by refreshStates, only refreshes the
        // selection marker of child rows, and group rows are left untouched. Any other bind falls
        // through to the base class, which routes to the group or child bind methods.
        if (payloads.contains("updateState")) {
            if (holder instanceof ChildHolder) {
                ((ChildHolder) holder).updateSelection();
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    public void refreshStates() {
        // Covers every flat row, group rows included, from position 0 to getItemCount.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setGroups(List groups) {
        this.groups = groups;
        notifyDataChanged();
    }

    private final class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;
        private final ImageView menuView;
        private DuplicateGroup group;

        GroupHolder(View itemView) {
            super(itemView);
            albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
        }

        /**
         * Scrolls only when the parent is a RecyclerView with a LinearLayoutManager and the target
         * lies beyond the last fully visible row. scrollToPosition brings the first child row into
         * view, not necessarily all of them.
         */
        private void scrollIntoViewIfNeeded(ViewParent parent, int adapterIndex) {
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (adapterIndex > layoutManager.findLastCompletelyVisibleItemPosition()) {
                        layoutManager.scrollToPosition(adapterIndex);
                    }
                }
            }
        }

        void bindGroup(DuplicateGroup group) {
            this.group = group;
            Music representative = group.getRepresentative();
            titleView.setText(representative.getTitle());
            // The second line is the representative's formatted size, then a space, then its
            // artist.
            artistView.setText(IntentUtils.formatSize(artistView.getContext(), representative.getSize()));
            artistView.append(" " + representative.getArtist());
            ImageLoader.loadMusic(albumView, representative, 4);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        public void onClick(View v) {
            // The flag is flipped first so the adapter reports the new child count when the notify
            // calls below make it re-query positions.
            boolean wasExpanded = group.isExpanded();
            group.setExpanded(!wasExpanded);
            // The count comes from the group itself rather than the adapter's getChildCount, which
            // returns 0 once collapsed and would remove no rows.
            int childCount = group.getChildCount();
            // A group without children changes its flag, but no rows are inserted or removed.
            if (childCount > 0) {
                collapseOtherGroups();
                // Children sit directly after their group row. A group at adapter position 5 with
                // 3 children inserts rows 6 to 8 when expanding and removes the same range when
                // collapsing.
                int insertPosition = getAdapterPosition() + 1;
                if (!wasExpanded) {
                    notifyItemRangeInserted(insertPosition, childCount);
                    scrollIntoViewIfNeeded(itemView.getParent(), insertPosition);
                } else {
                    notifyItemRangeRemoved(insertPosition, childCount);
                }
            }
        }
    }

    private final class ChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView numberView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        private Music music;

        ChildHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.music_item_number);
            menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bindChild(Music music, int childIndex) {
            this.music = music;
            titleView.setText(MusicPathUtil.getFileName(music.getPath()));
            artistView.setText(StringUtils.formatDate(music.getDate(), null));
            // Children are numbered from 1, so the first copy reads 1.
            numberView.setText(String.valueOf(childIndex + 1));
            updateSelection();
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void updateSelection() {
            menuView.setSelected(selectionHandler.isSelected(music));
        }

        public void onClick(View v) {
            // Toggles from the marker's displayed state and hands the new value to the view model.
            // The marker changes only when updateSelection runs again.
            selectionHandler.setSelected(music, !menuView.isSelected());
        }
    }
}
