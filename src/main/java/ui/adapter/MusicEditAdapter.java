/*
 * Edits the track list of one music set: tracks can be multi-selected, filtered by title and, when
 * enabled, reordered by dragging a handle. musicList is the caller's full list, filteredList is
 * the visible copy rebuilt by filter, and selections live in selectedSet, which setMusicList
 * prunes to tracks still present. Drag moves swap both lists in place, and the new order is saved
 * after a pause on a background thread, followed by a MusicSortEvent. Each selection change made
 * through the adapter reports the new count to the SelectionCountListener.
 */
package ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.MusicPreferences;
import app.core.RtlTextHelper;
import app.event.MusicSortEvent;
import image.ImageLoader;
import task.Debouncer;
import app.stats.PlayStatsRecorder;
import executor.BackgroundExecutor;
import data.MusicManager;
import theme.ThemeManager;
import util.ListUtils;
import drag.DragCallback;
import drag.DragSortListener;
import drag.DragViewHolder;
import config.ItemHeightUtil;

// 音乐列表编辑适配器，支持多选、搜索过滤及拖动排序
public class MusicEditAdapter extends BaseRecyclerAdapter implements DragSortListener {
    private SelectionCountListener listener;
    private ItemTouchHelper touchHelper;
    /**
     * The set keeps insertion order and holds no duplicates, so adding a track twice leaves the
     * count unchanged and getSelectedMusic iterates in selection order.
     */
    private final Set selectedSet;
    private final List filteredList;
    private List musicList;
    /**
     * The sort key is read once per set from preferences and decides whether rows show size, date
     * or nothing in the extra column.
     */
    private final String sortKey;
    private String keyword;
    private final int themeColor;
    private LayoutInflater inflater;
    private MusicSet musicSet;
    private final RecyclerView recyclerView;
    /**
     * This flag is fixed at construction. touchHelper exists only when it is true, and the drag
     * handle that reaches touchHelper is wired only then.
     */
    private final boolean dragEnabled;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean allowDrag) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.dragEnabled = allowDrag;
        this.selectedSet = new LinkedHashSet();
        this.filteredList = new ArrayList();
        this.themeColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        if (allowDrag) {
            DragCallback dragCallback = new DragCallback(null);
            // Long press is turned off, so a drag can start only through the handle's onTouch.
            dragCallback.setLongPressDragEnabled(false);
            this.touchHelper = new ItemTouchHelper(dragCallback);
            this.touchHelper.attachToRecyclerView(recyclerView);
        }
        this.sortKey = MusicPreferences.getInstance().getMusicSortType(musicSet.getId());
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The same indices are swapped in both lists. That holds only because dragging is limited
        // to an empty keyword, when filteredList holds all of musicList in the same order.
        if (!(ListUtils.isOutOfBounds(musicList, fromPosition) || ListUtils.isOutOfBounds(musicList, toPosition))) {
            Collections.swap(musicList, fromPosition, toPosition);
            Collections.swap(filteredList, fromPosition, toPosition);
            PlayStatsRecorder.record(this.musicSet.getId());
            // 延迟保存排序结果，避免连续拖动时频繁写入
            Debouncer.post("updateMusicSort" + hashCode(), () -> {
                List tempList = new ArrayList(musicList);
                BackgroundExecutor.execute(() -> {
                    MusicManager.getInstance().updateMusicSort(tempList, musicSet.getId());
                    AudioController.getInstance().dispatchEvent(new MusicSortEvent(0));
                });
            }, 1500);
        }
    }

    @Override
    protected int getItemHeight(int position) {
        return ItemHeightUtil.getItemHeight(recyclerView.getContext());
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // Rows are indexed into filteredList, not musicList, so positions match what is on screen.
        Music music = (Music) filteredList.get(index);
        EditMusicViewHolder holder = (EditMusicViewHolder) viewHolder;
        holder.bind(music, selectedSet.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.activity_music_edit_list_item, parent, false);
        return new EditMusicViewHolder(itemView);
    }

    public void addToSelection(Music music) {
        // Adding a track that is already selected leaves the set unchanged but still refreshes the
        // list and notifies the listener.
        this.selectedSet.add(music);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedSet.size());
        }
    }

    public void filter(String keyword) {
        // filter does not notify RecyclerView. A null musicList leaves nothing visible and an
        // empty or null keyword shows everything. Otherwise only tracks whose lowercased title
        // contains the keyword as given are kept, and tracks with no title are skipped.
        this.filteredList.clear();
        if (musicList != null) {
            if (TextUtils.isEmpty(keyword)) {
                this.filteredList.addAll(musicList);
            } else {
                for (Music music : (List<Music>) musicList) {
                    if (music.getTitle() != null && music.getTitle().toLowerCase().contains(keyword)) {
                        this.filteredList.add(music);
                    }
                }
            }
        }
    }

    public void clearSelection() {
        this.selectedSet.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedSet.size());
        }
    }

    public List getFilteredMusic() {
        return this.filteredList;
    }

    public Set getSelectedMusic() {
        return this.selectedSet;
    }

    public boolean isAllSelected() {
        // An empty visible list never counts as fully selected, so a search with no hits does not
        // report everything selected.
        if (!this.filteredList.isEmpty()) {
            for (Music music : (List<Music>) this.filteredList) {
                if (!this.selectedSet.contains(music)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        filter(keyword);
        notifyDataSetChanged();
    }

    public void setListener(SelectionCountListener selectionCountListener) {
        this.listener = selectionCountListener;
    }

    public void selectAll(boolean isSelected) {
        // Nothing happens, not even a listener call, when nothing is visible. Deselecting with no
        // keyword clears the whole set; with a keyword only the visible tracks are removed, so
        // selections hidden by the search survive.
        if (!this.filteredList.isEmpty()) {
            if (isSelected) {
                this.selectedSet.addAll(this.filteredList);
            } else if (TextUtils.isEmpty(this.keyword)) {
                this.selectedSet.clear();
            } else {
                this.selectedSet.removeAll(new HashSet(this.filteredList));
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectionChanged(selectedSet.size());
            }
        }
    }

    public void setMusicList(List list) {
        // The caller's list is kept by reference. For example, with A and B selected and a new
        // list of B and C, A is dropped, removed is 1 and the listener hears 1. When nothing is
        // removed the listener is not called.
        this.musicList = list;
        // 移除已不在新列表中的选中项
        int removed = ListUtils.removeIf(this.selectedSet, obj -> !musicList.contains((Music) obj));
        // The current keyword is reapplied so an active search stays in effect over the new data.
        filter(this.keyword);
        notifyDataSetChanged();
        if (removed > 0 && listener != null) {
            listener.onSelectionChanged(selectedSet.size());
        }
    }

    private class EditMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder, View.OnTouchListener {
        ImageView albumView;
        ImageView dragView;
        Music music;
        TextView artistView;
        TextView durationView;
        ImageView menuView;
        TextView sizeView;
        TextView titleView;

        EditMusicViewHolder(View itemView) {
            super(itemView);
            this.dragView = (ImageView) itemView.findViewById(R.id.music_item_drag);
            this.albumView = (ImageView) itemView.findViewById(R.id.music_item_album);
            this.menuView = (ImageView) itemView.findViewById(R.id.music_item_menu);
            this.titleView = (TextView) itemView.findViewById(R.id.music_item_title);
            this.durationView = (TextView) itemView.findViewById(R.id.music_item_duration);
            this.artistView = (TextView) itemView.findViewById(R.id.music_item_artist);
            this.sizeView = (TextView) itemView.findViewById(R.id.music_item_size);
            RtlTextHelper.apply(this.titleView, this.artistView);
            this.itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
            // The handle is shown and listens for touches only when dragging is enabled.
            if (dragEnabled) {
                this.dragView.setVisibility(View.VISIBLE);
                this.dragView.setOnTouchListener(this);
            } else {
                this.dragView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDragEnd() {
            this.itemView.setAlpha(1.0f);
        }

        @Override
        public void onDragStart() {
            this.itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean selected) {
            this.music = music;
            ImageLoader.loadMusicCover(this.albumView, music, 2);
            this.titleView.setText(IntentUtils.highlight(music.getTitle(), keyword, themeColor));
            this.artistView.setText(IntentUtils.highlight(music.getArtist(), keyword, themeColor));
            if (dragEnabled) {
                // The handle is disabled while a keyword is set, which matches onTouch refusing
                // drags then.
                this.dragView.setEnabled(TextUtils.isEmpty(keyword));
            }
            this.menuView.setSelected(selected);
            // Alpha is reset on every bind because a recycled holder may still carry the dimmed
            // value set by onDragStart.
            this.itemView.setAlpha(1.0f);
            // A layout without the size view is allowed. The sort keys "size" and "date" show that
            // value, and any other key hides the view.
            if (this.sizeView != null) {
                if ("size".equals(sortKey)) {
                    this.sizeView.setText(IntentUtils.formatSize(this.sizeView.getContext(), music.getSize()));
                    this.sizeView.setVisibility(View.VISIBLE);
                } else if ("date".equals(sortKey)) {
                    this.sizeView.setText(IntentUtils.formatDate(music.getDate()));
                    this.sizeView.setVisibility(View.VISIBLE);
                } else {
                    this.sizeView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The menu icon doubles as the checkbox: its flipped selected state decides whether
            // the track is added to or removed from selectedSet.
            this.menuView.setSelected(!this.menuView.isSelected());
            if (this.menuView.isSelected()) {
                selectedSet.add(this.music);
            } else {
                selectedSet.remove(this.music);
            }
            if (listener != null) {
                listener.onSelectionChanged(selectedSet.size());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts on first touch and only with no keyword.
            // Other touches pass through.
            if (event.getAction() != MotionEvent.ACTION_DOWN || !TextUtils.isEmpty(keyword)) {
                return false;
            }
            // While an item animation is running the drag is not started, but the touch is still
            // consumed.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator == null || !itemAnimator.isRunning()) {
                touchHelper.startDrag(this);
                return true;
            }
            return true;
        }
    }
}
