/*
 * Shows either folder-style music sets or single tracks as a selectable list, with a text filter
 * for tracks. The mode decides which kind is shown. setMode resets the data, then setMusicSetList
 * (mode 0) or setMusicList (mode 1) wraps each entity in a MusicItem entry in allItems. filter
 * then copies the matching entries into displayItems, which is the list RecyclerView reads. Row
 * clicks toggle membership in selectedItems and report the new count to the listener, and
 * subclasses supply cover loading for both kinds.
 */
package ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.audio.IntentUtils;
import app.core.MusicSetHelper;
import app.entry.MusicEntry;
import app.entry.MusicItem;
import app.entry.MusicSetEntry;
import theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 带有选择状态的数据适配器，可按歌单或单曲显示，并支持搜索过滤
 */
public abstract class BaseMusicAdapter extends RecyclerView.Adapter {
    protected final BaseActivity activity;
    private SelectionCountListener listener;
    private String searchKeyword;
    /**
     * The theme colour is read once in the constructor and used for search highlighting, so later
     * theme changes do not reach it.
     */
    private int themeColor;
    protected LayoutInflater inflater;
    /**
     * These are the rows RecyclerView shows, rebuilt from allItems by every filter call.
     */
    private final List displayItems;
    private final List allItems;
    /**
     * The selected entries survive setMode and list reloads, and getSelectedItems hands out this
     * same list rather than a copy.
     */
    private final List selectedItems;
    private int mode = 0;// 0表示歌单模式，1表示单曲模式

    public BaseMusicAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.allItems = new ArrayList();
        this.selectedItems = new ArrayList();
        this.displayItems = new ArrayList();
        this.themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
    }

    protected abstract void loadMusicCover(ImageView imageView, Music music);

    protected abstract void loadMusicSetCover(ImageView imageView, MusicSet musicSet);

    @Override
    public int getItemCount() {
        return this.displayItems.size();
    }

    /**
     * Every row reports the current mode as its type, so all rows in one mode share one kind of
     * holder.
     */
    @Override
    public int getItemViewType(int index) {
        return this.mode;
    }

    /**
     * 查询搜索关键词过滤
     */
    public void filter(String keyword) {
        // filter does not notify RecyclerView, so callers must follow it with
        // notifyDataSetChanged. A null or empty keyword keeps every entry; otherwise
        // MusicItem.matches decides for each entry, and the order of allItems is kept.
        this.displayItems.clear();
        if (TextUtils.isEmpty(keyword)) {
            this.displayItems.addAll(this.allItems);
            return;
        }

        for (MusicItem item : (List<MusicItem>) this.allItems) {
            if (item.matches(keyword)) {
                this.displayItems.add(item);
            }
        }
    }

    /**
     * Subclasses can override this to build their own holder; it receives the view type, which
     * here is always the mode.
     */
    protected MusicItemViewHolder createItemHolder(View itemView, int viewType) {
        return new MusicItemViewHolder(itemView);
    }

    public List getSelectedItems() {
        return this.selectedItems;
    }

    public int getMode() {
        return this.mode;
    }

    public void updateSearch(String keyword) {
        // Searching applies only in track mode; in set mode the keyword is dropped and
        // searchKeyword keeps its old value.
        if (this.mode == 1) {
            this.searchKeyword = keyword;
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    public void setListener(SelectionCountListener selectionCountListener) {
        this.listener = selectionCountListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        MusicItemViewHolder musicViewHolder = (MusicItemViewHolder) viewHolder;
        musicViewHolder.bind((MusicItem) this.displayItems.get(index));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both modes inflate the same row layout, and the activity theme is applied once per
        // created holder, not on each bind.
        View itemView = this.inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false);
        RecyclerView.ViewHolder viewHolder = createItemHolder(itemView, viewType);
        ThemeManager.getInstance().applyActivityTheme(viewHolder.itemView, this.activity);
        return viewHolder;
    }

    public void setMusicList(List list) {
        // The call is ignored unless in track mode, which keeps allItems to one kind of entry. A
        // null list leaves the adapter empty, and the stored keyword is reapplied so an active
        // search survives the reload.
        if (this.mode == 1) {
            this.allItems.clear();
            this.displayItems.clear();
            if (list != null) {
                for (Music music : (List<Music>) list) {
                    this.allItems.add(new MusicEntry(music));
                }
            }
            filter(this.searchKeyword);
            notifyDataSetChanged();
        }
    }

    public void setMusicSetList(List list) {
        // This is the set-mode counterpart of setMusicList: it does nothing in track mode and
        // wraps each MusicSet in a MusicSetEntry.
        if (this.mode == 0) {
            this.allItems.clear();
            this.displayItems.clear();
            if (list != null) {
                for (MusicSet musicSet : (List<MusicSet>) list) {
                    this.allItems.add(new MusicSetEntry(musicSet));
                }
            }
            filter(this.searchKeyword);
            notifyDataSetChanged();
        }
    }

    /**
     * setMode clears the data but neither reloads nor filters, so the caller must then call the
     * list setter that matches the new mode, which applies the keyword stored here. The selection
     * is kept.
     */
    public void setMode(int mode, String keyword) {
        this.mode = mode;
        this.searchKeyword = keyword;
        this.allItems.clear();
        this.displayItems.clear();
        notifyDataSetChanged();
    }

    public class MusicItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        MusicItem item;
        ImageView selectView;
        TextView titleView;
        TextView artistView;
        TextView desView;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            this.albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.selectView = (ImageView) itemView.findViewById(R.id.music_item_select);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.desView = (TextView) itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
        }

        public void bind(MusicItem musicItem) {
            this.item = musicItem;
            // A set row shows the last path segment as its title (a path ending in /Rock shows
            // Rock), the full path below it, and a formatted track count. Set rows get no
            // highlighting.
            if (musicItem instanceof MusicSetEntry) {
                MusicSet musicSet = ((MusicSetEntry) musicItem).getData();
                BaseMusicAdapter.this.loadMusicSetCover(this.albumView, musicSet);
                File file = new File(musicSet.getPath());
                this.titleView.setText(file.getName());
                this.artistView.setText(musicSet.getPath());
                this.desView.setText(MusicSetHelper.formatTrackCount(musicSet.getCount()));
                this.desView.setVisibility(View.VISIBLE);
            } else {
                // Any entry that is not a set is cast to MusicEntry. Its title and description
                // highlight searchKeyword in the theme colour, and the count line is hidden.
                Music music = ((MusicEntry) musicItem).getData();
                BaseMusicAdapter.this.loadMusicCover(this.albumView, music);
                this.titleView.setText(IntentUtils.highlight(music.getTitle(), BaseMusicAdapter.this.searchKeyword, BaseMusicAdapter.this.themeColor));
                this.artistView.setText(IntentUtils.highlight(musicItem.getDescription(), BaseMusicAdapter.this.searchKeyword, BaseMusicAdapter.this.themeColor));
                this.desView.setVisibility(View.GONE);
            }
            // The select icon is recomputed from selectedItems on every bind, since holders are
            // recycled between entries.
            boolean isSelected = BaseMusicAdapter.this.selectedItems.contains(musicItem);
            this.selectView.setSelected(isSelected);
        }

        @Override
        public void onClick(View view) {
            // The icon's selected flag drives the toggle: it is flipped first, then mirrored into
            // selectedItems, and after that the listener receives the new size.
            this.selectView.setSelected(!this.selectView.isSelected());
            if (this.selectView.isSelected()) {
                BaseMusicAdapter.this.selectedItems.add(this.item);
            } else {
                BaseMusicAdapter.this.selectedItems.remove(this.item);
            }
            if (BaseMusicAdapter.this.listener != null) {
                BaseMusicAdapter.this.listener.onSelectionChanged(BaseMusicAdapter.this.selectedItems.size());
            }
        }
    }
}
