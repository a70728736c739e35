/*
 * Lists the songs of one MusicSet in a RecyclerView, with optional header and banner rows, an
 * index bar, a location view and an empty-state view. initViews builds these in order and then
 * calls onPlayListChanged to start loadData. loadInBackground packs the song list, its size and,
 * for set id -4, the artist's albums into an IndexedBundle; onDataLoaded unpacks it into the
 * adapter, the set count, the index controller and the ad manager. The nested adapter maps adapter
 * positions to list indexes through ListPositionHelper and tracks the highlighted song. For
 * positive set ids it supports drag reordering, which is saved when a drag ends.
 */
package app.fragment2;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.ListPositionHelper;
import app.core.MusicPreferences;
import app.core.MusicSetHelper;
import app.core.RtlTextHelper;
import app.dialog.MusicMenuDialog2;
import app.library.ui.RecyclerEmptyModel;

import dialog.BaseMusicFragment;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.NativeAdManager;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import drag.DragCallback;
import drag.DragSortListener;
import drag.DragViewHolder;
import recycler.ScrollStateHelper;

import event.MusicEvent2;
import app.event.MusicSortEvent;

import task.TaskRunner;
import image.ImageLoader;
import app.image.ImageOptions;

import skin.Theme;
import theme.ThemeManager;

import app.util.ActivityLauncher;
import util.ListUtils;

import ui.adapter.BaseRecyclerAdapter;

import app.model.IndexedBundle;

import config.ItemHeightUtil;

import data.MusicManager;

import executor.BackgroundExecutor;

import app.stats.PlayStatsRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicSetFragment extends BaseMusicFragment {

    public MusicSet musicSet;
    private MusicListAdapter musicAdapter;
    private NativeAdManager adManager;
    private RecyclerEmptyModel emptyController;
    private ListPositionHelper sectionManager;
    private MusicRecyclerView recyclerView;
    private RecyclerIndexController indexController;
    private RecyclerLocationView locationView;

    /**
     * Stores the set under the "set" key, which getMusicSet reads back when the views are built.
     */
    public static MusicSetFragment newInstance(MusicSet musicSet) {
        MusicSetFragment fragment = new MusicSetFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the tracks set when there are no arguments or no stored set.
     */
    private MusicSet getMusicSet() {
        MusicSet musicSet = null;
        Bundle args = this.getArguments();
        if (args != null) {
            musicSet = args.getParcelable("set");
        }
        if (musicSet == null) {
            musicSet = MusicSetHelper.createTracksSet(activity);
        }
        return musicSet;
    }

    /**
     * Only set id -1 switches layout by orientation: a two-column grid in landscape, where header
     * and banner rows span both columns, and a vertical list otherwise. Other sets get a vertical
     * list once and keep it on later calls.
     */
    private void updateLayoutManager(boolean land) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean hasLayoutManager = layoutManager != null;
        boolean changed = this.musicSet.getId() == -1;
        if (changed) {
            if (land) {
                GridLayoutManager manager = new GridLayoutManager(this.activity, 2);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (sectionManager.isHeader(position) || sectionManager.isBanner(position)) ? 2 : 1;
                    }
                });
                this.recyclerView.setLayoutManager(manager);
            } else {
                this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            }
        } else {
            if (!hasLayoutManager) {
                this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            }
        }

        // The index controller is told only when an existing layout manager was replaced. On the
        // first call from initViews there is none yet, which matters because indexController is
        // created after that call.
        if (hasLayoutManager && changed) {
            this.indexController.onLayoutManagerChanged();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        // For set ids -2 and -11 the list is reloaded half a second after a song change; for every
        // set, the highlighted row then follows the new song.
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (this.recyclerView != null) {
                this.recyclerView.postDelayed(() -> loadData(), 500);
            }
        }
        runTask(new TaskRunner.NamedTask("updateMusicSelection") {
            @Override
            public void run() {
                musicAdapter.selectMusic(music);
            }
        }, true);
    }

    @Override
    public void onPlayListChanged() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected Object loadInBackground(Object args) {
        // Slot 0 holds the list, slot 1 its size and slot 2 the artist albums, filled only for id
        // -4. onDataLoaded reads slot 2 only when adManager exists, which is also only for id -4.
        IndexedBundle bundle = new IndexedBundle(3);
        List<Music> musicList = MusicManager.getInstance().getMusicList(musicSet);
        bundle.put(0, musicList);
        bundle.put(1, musicList.size());
        if (musicSet.getId() == -4) {
            bundle.put(2, MusicManager.getInstance().getArtistAlbums(musicSet.getName()));
        }
        return bundle;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The set is resolved first because the position helper, layout manager, adapter and empty
        // view all branch on its id.
        musicSet = getMusicSet();
        sectionManager = new ListPositionHelper(activity, musicSet.getId() != -1);
        sectionManager.setBannerEnabled(musicSet.getId() == -1);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        updateLayoutManager(landscape);
        // For id -4 the position helper gets one header row, which holds the ad view.
        if (musicSet.getId() == -4) {
            adManager = new NativeAdManager((BaseActivity) activity);
            sectionManager.setHeaderCount(1);
        }
        recyclerView.setHasFixedSize(true);
        musicAdapter = new MusicListAdapter(inflater);
        // Stable ids are used only for negative set ids, matching getItemId, which then returns
        // the position itself.
        musicAdapter.setHasStableIds(musicSet.getId() < 0);
        recyclerView.setAdapter(musicAdapter);

        // 列表空展示
        emptyController = new RecyclerEmptyModel(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // Ids -1 and -3 get a rescan button that starts a library scan, and positive ids get a
        // button that opens song selection for this set; other sets show no button.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                emptyController.setRescanMode(true);
                emptyController.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
            }
            emptyController.setButtonVisible(true);
            emptyController.setOnButtonClickListener(v -> {
                if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                    ScanMusicActivity.start(activity, true);
                } else {
                    ActivityMusicSelect.start(activity, musicSet);
                }
            });
        }
        // The empty view shows loading until onDataLoaded clears it.
        emptyController.setLoading(true);

        // 拖动排序
        if (musicSet.getId() > 0) {
            // Drag reordering is attached only for positive ids, and every row accepts a drag;
            // banners are turned off for these sets.
            sectionManager.setBannerEnabled(false);
            ItemTouchHelper helper = new ItemTouchHelper(new DragCallback(new DragCallback.Callback() {
                @Override
                public boolean isDragEnabled(int position) {
                    return true;
                }
            }));
            helper.attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexController = new RecyclerIndexController(recyclerView, indexBar);
        indexController.setPositionHelper(sectionManager);

        // The location view is looked up in the activity's layout, not in this fragment's root.
        locationView = ((BaseActivity) activity).findViewById(R.id.recyclerview_location);
        attachLocationView();
        // Starts the first load once every view and controller above exists.
        onPlayListChanged();
    }

    @Override
    protected void onDataLoaded(Object args, Object data) {
        // The list goes in first, which resets the selection; then the playing song is selected
        // and the index controller gets the new list. The adapter count decides the empty view
        // last.
        emptyController.setLoading(false);
        IndexedBundle bundle = (IndexedBundle) data;
        musicAdapter.setMusicList((List) bundle.get(0));
        musicSet.setCount((int) bundle.get(1));
        musicAdapter.selectMusic(AudioController.getInstance().getCurrentMusic());
        indexController.setData(musicSet, musicAdapter.musicList);
        if (adManager != null) {
            adManager.setData((List) bundle.get(2));
        }
        if (musicAdapter.getItemCount() == 0) {
            emptyController.show();
        } else {
            emptyController.hide();
        }

    }

    @Override
    protected void onOrientationChanged(boolean land) {
        super.onOrientationChanged(land);
        // The scroll position is saved before the layout manager may be swapped and restored
        // afterwards, so rotation keeps the visible rows.
        Point point = ScrollStateHelper.savePosition(recyclerView);
        updateLayoutManager(land);
        ScrollStateHelper.restorePosition(recyclerView, point);
    }

    @Override
    public void hideFabAndLocation(final CustomFloatingActionButton fab, final RecyclerLocationView locationView) {
        if (this.locationView != null) {
            this.locationView.setAllowShown(true);
        }
        if (fab != null) {
            // Works out which shuffle preference to check. Example: id -5 gives -5 with an empty
            // path and -4 with a path; ids -4, -8 and -6 map to themselves; ids -3, -2, -11 and
            // any id of 1 or more keep 1; any other id below 1 gives -1.
            int fabType = 1;
            if (musicSet.getId() == -5) {
                fabType = TextUtils.isEmpty(musicSet.getPath()) ? -5 : -4;
            } else if (musicSet.getId() == -4) {
                fabType = -4;
            } else if (musicSet.getId() == -8) {
                fabType = -8;
            } else if (musicSet.getId() == -6) {
                fabType = -6;
            } else if (musicSet.getId() != -3 && musicSet.getId() != -2 && musicSet.getId() != -11 && musicSet.getId() < 1) {
                fabType = -1;
            }

            // Binding with nulls detaches the fab when the preference hides the shuffle button for
            // this type.
            if (MusicPreferences.getInstance().isShowShuffleButton(fabType)) {
                fab.bind(recyclerView, musicSet);
            } else {
                fab.bind(null, null);
            }
        }

    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (this.musicAdapter != null) {
            this.musicAdapter.currentTextColor = theme.getThemeColor();
            // The shadow colour is the theme colour at alpha 178 (255 times 0.7 is 178.5,
            // truncated). notifyDataSetChanged rebinds the rows so that selected rows pick up both
            // colours.
            this.musicAdapter.shadowColor = androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getThemeColor(), (int) (255 * 0.7f));
            this.musicAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Attaches the activity's location view to this list and points it at the current selected
     * position.
     */
    public void attachLocationView() {
        if (this.locationView != null) {
            this.locationView.setCollapsedAppBar(true);
            this.locationView.attach(this.recyclerView);
            this.locationView.setPosition(musicAdapter.selectedPosition);
        }
    }

    public void detachLocationView() {
        if (this.locationView != null) {
            this.locationView.detach(this.recyclerView);
        }
    }

    @Override
    public void onSettingChanged(Object object) {
        super.onSettingChanged(object);
        if (object instanceof MusicSortEvent) {
            // Sort events of type 1 are ignored; any other type reloads the list.
            if (((MusicSortEvent) object).getType() != 1) {
                onPlayListChanged();
            }
        } else if (object instanceof MusicEvent2) {
            int type = ((MusicEvent2) object).getType();
            // Only an event whose type equals this set's id updates the stored sort order and the
            // index data; rows show the new extra field on their next bind.
            if (type == this.musicSet.getId()) {
                musicAdapter.sortOrder = MusicPreferences.getInstance().getSortStyle(type);
                indexController.setData(musicSet, musicAdapter.musicList);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The helpers are released and the location view detached before the base class tears down
        // the view.
        this.sectionManager.release();
        this.indexController.release();
        detachLocationView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad manager exists only for id -4, and it is active only while the fragment is
        // resumed.
        if (adManager != null) {
            adManager.setActive(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.setActive(true);
        }
    }

    /**
     * Holds the loaded songs and maps between adapter positions, which include header and banner
     * rows, and list indexes through sectionManager. selectedPosition is an adapter position and
     * is -1 when nothing is highlighted; listDirty marks a drag reorder that is not yet saved.
     */
    private class MusicListAdapter extends BaseRecyclerAdapter implements DragSortListener {

        private int currentTextColor;
        private int shadowColor;

        private int normalTitleColor;
        private int normalSubColor;

        private List musicList;
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        private boolean listDirty;
        private String sortOrder;

        MusicListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            currentTextColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            shadowColor = androidx.core.graphics.ColorUtils.setAlphaComponent(currentTextColor, (int) (255 * 0.7f));
            normalTitleColor = ((BaseActivity) activity).getResources().getColor(R.color.white_primary);
            normalSubColor = ((BaseActivity) activity).getResources().getColor(R.color.white_secondary);
        }

        @Override
        protected int getItemHeight(int position) {
            // Position 1 gets the album row height plus one pixel; every other position uses the
            // shared item height.
            if (position == 1) {
                return ActivityLauncher.getDimensionPixelSize(activity, R.dimen.album_recycler_height) + 1;
            }
            return ItemHeightUtil.getItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            // The position helper turns the song count into the adapter's item count.
            return sectionManager.getItemCount(ListUtils.size(musicList));
        }

        @Override
        public long getItemId(int position) {
            if (musicSet.getId() < 0) {
                return position;
            } else {
                return super.getItemId(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view types are 1 for the header, 5000 for banner rows and 2 for songs;
            // onCreateViewHolder and onBindViewHolder branch on the same values.
            return sectionManager.isHeader(position) ? 1 : sectionManager.isBanner(position) ? 5000 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int posIndex) {
            int viewType = holder.getItemViewType();
            // The header's ad view needs no binding, and banner rows only take the current theme.
            if (viewType == 1) {
                return;
            }
            if (holder.getItemViewType() == 5000) {
                ((ListPositionHelper.NativeBannerViewHolder) holder).bindTheme(ThemeManager.getInstance().getCurrentTheme());
                return;
            }

            // The adapter position is converted to a list index before the song is read; the row
            // is highlighted when its adapter position equals selectedPosition.
            int realPos = sectionManager.toDataPosition(posIndex);
            Music item = (Music) musicList.get(realPos);
            ((MusicItemHolder) holder).bind(item, posIndex == selectedPosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // Header rows are built from the ad manager's view, which is created only for id
                // -4.
                return new AdItemHolder(adManager.getView());
            }
            if (viewType == 5000) {
                return new ListPositionHelper.NativeBannerViewHolder(sectionManager.inflate(R.layout.layout_native_banner_item));
            }
            int layoutId = R.layout.fragment_music_list_item;
            View view = inflater.inflate(layoutId, parent, false);
            return new MusicItemHolder(view);
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            // Both positions are converted to list indexes, and a move that gives an index outside
            // the list is dropped.
            int realFrom = sectionManager.toDataPosition(fromPos);
            int realTo = sectionManager.toDataPosition(toPos);
            if (ListUtils.isInvalidIndex(musicList, realFrom) || ListUtils.isInvalidIndex(musicList, realTo)) {
                return;
            }
            // The highlight follows the moved song. Example: with row 4 selected, a move from 4 to
            // 5 selects 5; with row 5 selected, a move from 4 to 5 selects 4.
            if (selectedPosition == fromPos) {
                selectedPosition = toPos;
            } else if (selectedPosition == toPos) {
                selectedPosition = fromPos;
            }
            Collections.swap(musicList, realFrom, realTo);
            listDirty = true;
        }

        public List copyMusicList() {
            // Returns a separate list, so later drag swaps do not change a list already handed to
            // AudioController.
            return new ArrayList(musicList);
        }

        public void saveOrder() {
            // Runs only after at least one swap. The flag is cleared first, and a snapshot is
            // written on a background thread with the set id, so further drags do not change the
            // list being saved.
            if (listDirty) {
                listDirty = false;
                final List<Music> temp = new ArrayList<>(musicList);
                final int type = musicSet.getId();
                PlayStatsRecorder.record(musicSet.getId());
                BackgroundExecutor.getInstance().execute(() -> MusicManager.getInstance().updateMusicOrder(temp, type));
            }
        }

        public void setMusicList(List musicList) {
            this.musicList = musicList;
            // A new list drops the highlight and rereads the sort style for this set; the caller
            // then reselects the playing song.
            selectedPosition = -1;
            sortOrder = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            if (selectedPosition != position) {
                int previous = selectedPosition;
                selectedPosition = position;
                // Only positions within the current item count are notified, so -1 or stale
                // positions are skipped.
                if (previous >= 0 && previous < getItemCount()) {
                    notifyItemChanged(previous, false);
                }
                if (position >= 0 && position < getItemCount()) {
                    notifyItemChanged(position, true);
                }
            }
        }

        void selectMusic(Music music) {
            // An empty list, or a song not in it, gives index -1 before it is converted to an
            // adapter position; the location view receives the same position.
            int index = ListUtils.size(musicList) == 0 ? -1 : musicList.indexOf(music);
            int position = sectionManager.toAdapterPosition(index);
            setSelectedPosition(position);
            if (locationView != null) {
                locationView.setPosition(position);
            }
        }
    }

    /**
     * One song row: clicking plays or queues the song, the menu button opens its menu dialog, and
     * for negative set ids a long press opens the edit screen. A drag start dims the row, and a
     * drag end restores it and saves any new order.
     */
    private class MusicItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder, View.OnLongClickListener {

        View menuButton;
        ImageView coverView;
        TextView titleView;
        TextView artistView;
        TextView countView;
        PlayStateView stateView;
        TextView sizeView;
        Music music;

        public MusicItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            countView = itemView.findViewById(R.id.music_item_count);
            stateView = itemView.findViewById(R.id.music_item_state);
            sizeView = itemView.findViewById(R.id.music_item_size);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
            RtlTextHelper.applyRtlAlignment(titleView);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
            musicAdapter.saveOrder();
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean update) {
            this.music = music;
            ImageLoader.load(coverView, music, ImageOptions.create(-1, false));
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            countView.setText(String.valueOf(music.getCount()));

            // The extra field matches the sort order (size, date or duration); any other order
            // hides it.
            if ("size".equals(musicAdapter.sortOrder)) {
                sizeView.setText(IntentUtils.formatSize(activity, music.getSize()));
                sizeView.setVisibility(View.VISIBLE);
            } else if ("date".equals(musicAdapter.sortOrder)) {
                sizeView.setText(IntentUtils.formatDate(music.getDate()));
                sizeView.setVisibility(View.VISIBLE);
            } else if ("duration".equals(musicAdapter.sortOrder)) {
                sizeView.setText(IntentUtils.formatDuration(music.getDuration()));
                sizeView.setVisibility(View.VISIBLE);
            } else {
                sizeView.setVisibility(View.GONE);
            }

            // The highlight state is applied after the text, so the colours match whether or not
            // this row is the selected one.
            updateState(update);
            ThemeManager.getInstance().applyToView(itemView, MusicSetFragment.this);
        }

        public void updateState(boolean update) {
            if (update) {
                // For id -11 the play count is hidden on the selected row and shown again on the
                // others.
                if (musicSet.getId() == -11) {
                    countView.setVisibility(View.GONE);
                }
                stateView.setVisibility(true);
                titleView.setTextColor(musicAdapter.currentTextColor);
                artistView.setTextColor(musicAdapter.shadowColor);
                sizeView.setTextColor(musicAdapter.shadowColor);
            } else {
                if (musicSet.getId() == -11) {
                    countView.setVisibility(View.VISIBLE);
                }
                stateView.setVisibility(false);
                titleView.setTextColor(musicAdapter.normalTitleColor);
                artistView.setTextColor(musicAdapter.normalSubColor);
                sizeView.setTextColor(musicAdapter.normalSubColor);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog2.newInstance(music, musicSet).show(getActivityFragmentManager(), null);
            } else {
                // Copied before playing, so AudioController gets the list as it is at the time of
                // the click.
                List temp = musicAdapter.copyMusicList();
                // With click-to-queue on, only this song is passed to playMusic. Otherwise the
                // whole copied list replaces the playing set, with mode 1 when the player screen
                // is opened and mode 2 when it is not.
                if (MusicPreferences.getInstance().isClickAddQueue()) {
                    AudioController.getInstance().playMusic(music, 1);
                    if (MusicPreferences.getInstance().isTrackClickOperation()) {
                        AndroidUtil.start(activity, MusicPlayActivity.class);
                    }
                } else {
                    if (MusicPreferences.getInstance().isTrackClickOperation()) {
                        AudioController.getInstance().setMusicSet(musicSet, temp, music, 1);
                        AndroidUtil.start(activity, MusicPlayActivity.class);
                    } else {
                        AudioController.getInstance().setMusicSet(musicSet, temp, music, 2);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Passes the row's top offset to the edit screen.
            ActivityEdit.launch(activity, musicSet, music, v.getTop());
            return true;
        }
    }

    private class AdItemHolder extends RecyclerView.ViewHolder {
        AdItemHolder(View rootView) {
            super(rootView);
        }
    }

}
