/*
 * Turns a list of SearchGroups into one flat list of RecyclerView rows. filter stores the query,
 * lets each group pick its matching rows, then rebuilds the rows. setData reapplies the stored
 * query to new groups, and a tap on a group header flips its expanded flag and rebuilds too. Every
 * rebuild ends in notifyDataSetChanged. The stored query is also what ItemHolder.bind highlights,
 * and taps on a result row or its menu button go to the single OnItemClickListener.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.MusicSetHelper;
import app.entry.MusicEntry;
import app.entry.MusicItem;
import app.entry.MusicSetEntry;
import image.ImageLoader;
import app.image.ImageOptions;
import theme.ThemeManager;
import util.MusicUtil;

/**
 * Search results: for every group with matches, a header row (title and count; a tap folds the
 * group) followed, while the group is expanded, by its matching rows with the query highlighted.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row and menu-button taps share ItemHolder's click handler, so an implementer tells them
     * apart by the view's id.
     */
    public interface OnItemClickListener {
        /**
         * @param view the row, or its menu button (R.id.music_item_menu)
         */
        void onItemClick(View view, MusicItem item);
    }

    /**
     * getItemViewType picks the group type for headers, and the song or set type from
     * MusicItem.isMusic for result rows.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_SET = 2;

    private final Context context;
    private final LayoutInflater inflater;
    private List<SearchGroup> groups = new ArrayList<>();
    /**
     * The shown rows: SearchGroup headers and MusicItems.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Starts empty, and SearchGroup.filter keeps nothing for an empty query, so until filter gets
     * a non-empty query setData yields no rows at all.
     */
    private String filterText = "";
    private OnItemClickListener listener;

    public SearchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * New groups; the current query is applied to them.
     */
    public void setData(List groups) {
        // The list is kept by reference, and each element must be a SearchGroup, since filter and
        // buildRows cast each one as they iterate.
        this.groups = groups;
        filter(filterText);
    }

    public List getGroups() {
        return groups;
    }

    public int getGroupCount() {
        return groups.size();
    }

    /**
     * @param text the lower-cased query
     */
    public void filter(String text) {
        // The query is stored before rebuilding, so bind highlights the same text the groups
        // matched on.
        filterText = text;
        for (SearchGroup group : groups) {
            group.filter(text);
        }
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        // A group with no matches gets no header, and a collapsed one shows only its header. With
        // songs at 3 matches expanded, albums at 0 and artists at 2 collapsed, rows are the songs
        // header, 3 songs and the artists header: 5 rows.
        for (SearchGroup group : groups) {
            if (!group.getItems().isEmpty()) {
                rows.add(group);
                if (group.isExpanded()) {
                    rows.addAll(group.getItems());
                }
            }
        }
        // A full refresh, since the row list is rebuilt from scratch each time.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof SearchGroup) {
            return TYPE_GROUP;
        }
        // Every non-header row is a MusicItem; songs get the music row layout and sets the album
        // row layout.
        return ((MusicItem) row).isMusic() ? TYPE_MUSIC : TYPE_SET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return new GroupHolder(inflater.inflate(R.layout.item_search_group, parent, false));
        }
        int layout = viewType == TYPE_MUSIC ? R.layout.fragment_music_list_item : R.layout.fragment_album_list_item;
        return new ItemHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind((SearchGroup) row);
        } else {
            ((ItemHolder) holder).bind((MusicItem) row);
        }
        // The theme is applied after binding, so it styles the freshly set texts and images.
        ThemeManager.getInstance().applyTheme(holder.itemView);
    }

    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final ImageView arrowView;
        private SearchGroup group;

        GroupHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_group_title);
            arrowView = itemView.findViewById(R.id.search_group_arrow);
            itemView.setOnClickListener(this);
        }

        void bind(SearchGroup group) {
            this.group = group;
            // The count is of matching rows, not of all rows, e.g. "Songs (3)".
            titleView.setText(context.getString(group.getTitleRes()) + " (" + group.getItems().size() + ")");
            arrowView.setRotation(group.isExpanded() ? 0 : -90);
        }

        @Override
        public void onClick(View v) {
            // The flag lives on the SearchGroup, so it lasts through later filter calls, which
            // never reset it.
            group.setExpanded(!group.isExpanded());
            buildRows();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView artistView;
        private final PlayStateView stateView;
        private MusicItem item;

        ItemHolder(View itemView) {
            super(itemView);
            View image = itemView.findViewById(R.id.music_item_image);
            // The song layout names its picture music_item_image and the set layout
            // music_item_album, so one field covers both.
            imageView = (ImageView) (image != null ? image : itemView.findViewById(R.id.music_item_album));
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);
            // These views exist only in some row layouts; any present are hidden in search
            // results.
            for (int id : new int[]{R.id.music_item_count, R.id.music_item_size, R.id.music_item_des}) {
                View view = itemView.findViewById(id);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            itemView.setOnClickListener(this);
            // Both row layouts must contain music_item_menu, because this lookup is not
            // null-checked.
            itemView.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        void bind(MusicItem item) {
            this.item = item;
            int color = ThemeManager.getInstance().getTheme().getAccentColor();
            if (item.isMusic()) {
                Music music = ((MusicEntry) item).getMusic();
                // filterText is the lower-cased query, drawn in the theme's accent color.
                titleView.setText(IntentUtils.highlightText(music.getTitle(), filterText, color));
                artistView.setText(IntentUtils.highlightText(music.getArtist(), filterText, color));
                // The play-state view is given whether this song is the controller's current one,
                // as MusicUtil.isSameMusic compares them.
                stateView.setVisibility(MusicUtil.isSameMusic(music, AudioController.getInstance().getCurrentMusic()));
                ImageLoader.load(imageView, music, ImageOptions.create(-1, false));
            } else {
                MusicSet set = ((MusicSetEntry) item).getMusicSet();
                // For sets only the path is highlighted; the second line is the formatted title,
                // as plain text.
                titleView.setText(IntentUtils.highlightText(MusicSetHelper.getMusicSetPath(set), filterText, color));
                artistView.setText(MusicSetHelper.formatMusicSetTitle(set));
                // A set with id -6 uses the default folder cover, and any other set uses the
                // resource ImageOptions gives for its id.
                int defaultRes = set.getId() == -6 ? ImageOptions.getDefaultFolderCover() : ImageOptions.getSetImageRes(set.getId(), false);
                ImageLoader.load(imageView, set, defaultRes);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps before a listener is set are dropped, and the item passed is the one from the
            // latest bind.
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
