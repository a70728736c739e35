/*
 * Lists the music sets of one category, chosen by setId, in a RecyclerView laid out as a list or a
 * grid; setId -5 together with an "artist" argument lists that artist's entries instead.
 * ListPositionHelper maps adapter positions to list positions and marks banner and footer rows,
 * and RecyclerIndexController drives the index bar. initViews reads the arguments, builds the
 * helper, adapter, layout manager and index controller, then calls loadData. loadInBackground
 * gathers the sets into an IndexedBundle, and onDataLoaded passes them to the adapter and the
 * index. The scroll position is saved to preferences before a set is opened and restored after
 * loads and on resume.
 */
package app.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eliferun.music.R;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.GridSpacingDecoration;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.List;

import app.core.AdManager;
import app.core.ListPositionHelper;
import app.core.MusicPreferences;
import app.core.MusicSetHelper;
import app.core.RtlTextHelper;
import app.dialog.SetMenuDialog;
import app.library.ui.FolderFooterHolder;
import app.library.ui.RecyclerEmptyModel;
import app.sort.MusicSetEditMenu;
import dialog.BaseMusicFragment;
import ui.adapter.BaseItemAdapter;
import app.event.MusicDataChangeEvent;
import event.HiddenFoldersEvent;
import image.ImageLoader;
import app.image.ImageOptions;
import theme.ThemeManager;
import app.util.ActivityLauncher;
import util.DensityUtils;
import util.ListUtils;
import util.MusicPathUtil;
import util.NetworkUtils;
import util.PreferenceUtils;
import util.ScreenUtil;
import util.ViewUtil;
import ui.adapter.BaseRecyclerAdapter;
import app.model.IndexedBundle;
import config.ItemHeightUtil;
import data.MusicManager;

public class MusicSetListFragment extends BaseMusicFragment {

    private RecyclerView.LayoutManager layoutManager;
    private MusicRecyclerView recyclerView;
    private MusicSetAdapter adapter;
    /**
     * Public and reassigned in initViews from the "setId" and "artist" arguments; setId defaults
     * to -5 and artist to null.
     */
    public int setId;
    public String artist;
    private RecyclerEmptyModel emptyView;
    private RecyclerIndexController indexController;
    /**
     * Maps adapter positions to positions in the sets list and marks banner and footer rows; the
     * adapter, the span lookup and the index controller all consult it.
     */
    private ListPositionHelper listHelper;

    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment musicFolderFragment = new MusicSetListFragment();
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        musicFolderFragment.setArguments(args);
        return musicFolderFragment;
    }

    /**
     * 恢复滚动位置
     */
    private void restoreScrollPosition() {
        // Reads the pair that saveScrollPosition writes. The keys do not include setId, so every
        // instance of this fragment shares one saved position. GridLayoutManager extends
        // LinearLayoutManager, so grid mode is restored as well.
        Object savedPosition = PreferenceUtils.get("FragmentAlbum_lastPosition", true);
        Object savedOffset = PreferenceUtils.get("FragmentAlbum_lastOffset", true);
        if (savedPosition != null && savedOffset != null) {
            final int position = (int) savedPosition;
            final int offset = (int) savedOffset;
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * 保存滚动位置
     */
    private void saveScrollPosition() {
        // 获取第一个可见项
        View firstVisibleItemView = layoutManager.getChildAt(0);
        // The first attached child is the topmost visible row; it is null while the list is empty,
        // and then nothing is saved.
        if (firstVisibleItemView != null) {
            // The top is negative when a row is partly scrolled off. For example, row 7 scrolled
            // 30 px up saves position 7 and offset -30, which restoreScrollPosition passes back to
            // scrollToPositionWithOffset.
            int offset = firstVisibleItemView.getTop();
            int position = layoutManager.getPosition(firstVisibleItemView);

            // 忽略0,0位置
            if (offset == 0 && position == 0) {
                // Skipping the top of the list leaves the earlier saved pair in place, so reaching
                // the top does not overwrite it.
                return;
            }

            // 保存到PreferenceUtils
            PreferenceUtils.put("FragmentAlbum_lastOffset", offset);
            PreferenceUtils.put("FragmentAlbum_lastPosition", position);
        }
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
    protected Object loadInBackground(Object param) {
        // A bundle with a single slot; slot 0 carries the list that onDataLoaded reads back.
        IndexedBundle indexedBundle = new IndexedBundle(1);

        // 如果是艺术家页面且有艺术家信息，显示该艺术家的所有歌曲
        if (setId == -5 && artist != null) {
            // 获取特定艺术家的所有歌曲
            List<MusicSet> artistMusics = MusicManager.getInstance().getArtistMusics(artist);
            indexedBundle.put(0, artistMusics);
        } else {
            // For setId -6, a directory entry is inserted at the front and a hidden-folder entry
            // is appended, each only while its preference is on (default true). The list returned
            // by getSetMusics must therefore accept add calls.
            List<MusicSet> sets = MusicManager.getInstance().getSetMusics(setId);
            if (setId == -6) {
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    sets.add(0, MusicSetHelper.createMusicDirectorySet(activity));
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    sets.add(MusicSetHelper.createHiddenFolderSet(activity));
                }
            }
            indexedBundle.put(0, sets);
        }
        return indexedBundle;
    }

    @Override
    public void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments the fragment falls back to setId -5 and no artist.
            setId = getArguments().getInt("setId", -5);
            artist = getArguments().getString("artist", null);
        } else {
            setId = -5;
        }
        // The helper is told whether an artist is set. Banners are turned off, and setId -6 adds
        // one extra row that getTotalCount includes in the item count.
        listHelper = new ListPositionHelper(activity, artist != null);
        listHelper.setBannerEnabled(false);
        if (setId == -6) {
            listHelper.setExtraCount(1);
        }
        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new MusicSetAdapter(inflater);
        // Stable ids come from getItemId, which returns the adapter position.
        adapter.setHasStableIds(true);
        // Runs before emptyView and indexController exist, which is why updateLayoutManager checks
        // indexController for null.
        updateLayoutManager();
        emptyView = new RecyclerEmptyModel(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        if (artist == null) {
            emptyView.setShowExtra(true);
            emptyView.setShowButton(true);
        }
        emptyView.setButtonText(((BaseActivity) activity).getString(R.string.rescan_library));
        emptyView.setButtonListener(v -> ScanMusicActivity.start(activity, true));
        // Shows the loading state until onDataLoaded switches to the list or the empty view.
        emptyView.setLoading(true);
        recyclerView.setAdapter(adapter);
        RecyclerIndexBar recyclerIndexBar = rootView.findViewById(R.id.recyclerview_index);
        indexController = new RecyclerIndexController(recyclerView, recyclerIndexBar);
        indexController.setPositionHelper(listHelper);
        ((BaseActivity) activity).onFragmentViewCreated();

        // 加载数据
        onPlayListChanged();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        emptyView.setLoading(false);
        IndexedBundle indexedBundle = (IndexedBundle) result;
        if (adapter != null) {
            // Slot 0 holds the list built in loadInBackground; an empty result switches to the
            // empty view.
            adapter.setSets((List<MusicSet>) indexedBundle.get(0));
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.showList();
            }
            indexController.updateIndex(setId, (List<MusicSet>) indexedBundle.get(0));
        }
        // 数据加载完成后恢复滚动位置
        restoreScrollPosition();
    }

    /**
     * 处理屏幕旋转事件
     * 当屏幕旋转时，更新网格布局的列数
     */
    @Override
    protected void onOrientationChanged(boolean landscape) {
        // Only grid mode changes: the decoration is rebuilt and the span count is set to 3 when
        // landscape is true and 2 otherwise, using the value read after the super call.
        super.onOrientationChanged(landscape);
        if (adapter != null && adapter.gridMode) {
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                int spanCount = this.landscape ? 3 : 2;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    @Override
    public void hideFabAndLocation(CustomFloatingActionButton fab, RecyclerLocationView recyclerLocation) {
        // On an artist page, the FAB is attached with a set built on the spot, with id -4 and the
        // artist as its name, and the shuffle-button preference is checked for -4 rather than -5.
        // Otherwise no set is passed.
        recyclerLocation.setAllowShown(false);
        if (fab != null) {
            int realSetId = setId;
            MusicSet musicSet = null;
            if (setId == -5 && artist != null) {
                musicSet = new MusicSet();
                musicSet.setId(-4);
                musicSet.setName(artist);
                realSetId = -4;
            }
            if (MusicPreferences.getInstance().isShowShuffleButton(realSetId)) {
                fab.attachTo(recyclerView, musicSet);
            } else {
                fab.attachTo(null, null);
            }
        } else {
            super.hideFabAndLocation(null, recyclerLocation);
        }
    }

    @Override
    public void onSettingChanged(Object event) {
        super.onSettingChanged(event);
        // Hidden-folder changes and library data changes both reload the list in the background.
        if (event instanceof HiddenFoldersEvent || event instanceof MusicDataChangeEvent) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // The helper and the index controller are released before the base class tears the view
        // down.
        listHelper.release();
        indexController.release();

        super.onDestroyView();
    }

    /**
     * Fragment恢复时恢复滚动位置
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also restores when returning from an activity opened by a row tap, which saved the
        // position first.
        restoreScrollPosition();
    }

    /**
     * Stores the value as the view-as mode for this setId and rebuilds the layout manager at once.
     */
    public void setSortMode(int sortMode) {
        MusicPreferences.getInstance().setViewAs(setId, sortMode);
        updateLayoutManager();
    }

    public void updateLayoutManager() {
        if (recyclerView != null) {
            // 0 = 列表, 1 = 网格；文件夹始终以列表显示
            int viewAs = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
            if (viewAs == 1) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, landscape ? 3 : 2);
                // Banner rows span the full width of the grid; every other row takes one column.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (listHelper.isBanner(position))
                            return gridLayoutManager.getSpanCount();
                        return 1;
                    }
                });
                layoutManager = gridLayoutManager;
                adapter.setGridMode(true);
            } else {
                layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The decoration and padding depend on the new manager type, so this has to follow
            // setLayoutManager.
            updateItemDecoration();
            if (indexController != null) {
                // The controller is null during the first call from initViews, so it is refreshed
                // only when it already exists.
                indexController.refresh();
            }
        }
    }

    public void showSortMenu(View clickView) {
        // adapter.sets is null until the first load finishes.
        new MusicSetEditMenu((BaseActivity) activity, setId, adapter.sets).show(clickView);
    }

    private void updateItemDecoration() {
        // The current decoration is stored as a tag on the RecyclerView so it can be removed
        // before a new one is added; without that, spacing would pile up on each rebuild.
        RecyclerView.ItemDecoration divider = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
        if (divider != null) {
            recyclerView.removeItemDecoration(divider);
        }
        if (layoutManager instanceof GridLayoutManager) {
            int spaceSize, padding;
            if (landscape) {
                // The grid uses 16 dp spacing and 8 dp padding in landscape and 2 dp each in
                // portrait; at a density of 2, landscape gives 32 px and 16 px. The list layout
                // drops both.
                spaceSize = DensityUtils.dpToPx(activity, 16);
                padding = DensityUtils.dpToPx(activity, 8);
            } else {
                spaceSize = DensityUtils.dpToPx(activity, 2);
                padding = DensityUtils.dpToPx(activity, 2);
            }
            divider = new GridSpacingDecoration(spaceSize, padding);
            recyclerView.setPadding(spaceSize, padding, spaceSize, padding);
            recyclerView.addItemDecoration(divider);
        } else {
            divider = null;
            recyclerView.setPadding(0, 0, 0, 0);
        }
        recyclerView.setTag(R.id.id_recycler_divider, divider);
    }

    private class MusicSetViewHolder extends BaseItemAdapter.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView albumImage;
        TextView titleView;
        TextView artistView;
        TextView descriptionView; // 描述视图
        MusicSet musicSet;
        View menuButton;

        public MusicSetViewHolder(View view) {
            super(view);
            this.albumImage = view.findViewById(R.id.music_item_album);
            this.menuButton = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.descriptionView = view.findViewById(R.id.music_item_des); // 初始化描述视图
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            this.menuButton.setOnClickListener(this);
            RtlTextHelper.applyRtlAlignment(this.titleView, this.artistView);
            // For setId -5 the second line is cut in the middle; other categories cut it at the
            // end.
            if (setId == -5) {
                this.artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                this.artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        public void bind(MusicSet musicSet, boolean isGrid) {
            this.musicSet = musicSet;
            // The second line and the menu button are visible only for ids -14 and -16. Items with
            // id -6 still force the description visible with the track count; that branch uses
            // descriptionView without a null check, so their layout must contain music_item_des.
            boolean showMenu = musicSet.getId() == -14 || musicSet.getId() == -16;
            ViewUtil.setVisible(artistView, showMenu);
            ViewUtil.setVisible(menuButton, showMenu);
            if (descriptionView != null) {
                ViewUtil.setVisible(descriptionView, showMenu);
            }
            int defaultImageId;
            if (musicSet.getId() == -6) {
                defaultImageId = ImageOptions.getFolderImageRes(MusicPathUtil.getFolderPath(musicSet.getName()));
                // A folder shows the last segment of its path as the title, for example
                // "/sdcard/Music/Rock" gives "Rock", and the full path as the second line.
                titleView.setText(new File(musicSet.getName()).getName());
                artistView.setText(musicSet.getName());
                descriptionView.setText(MusicSetHelper.formatTrackCount(musicSet.getTrackCount())); // 显示歌曲数量
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                defaultImageId = ImageOptions.getSetImageRes(musicSet.getId(), isGrid);
                titleView.setText(musicSet.getName());
                artistView.setText(MusicSetHelper.formatMusicSetTitle(musicSet));
                if (descriptionView != null) {
                    descriptionView.setVisibility(View.GONE);
                }
            }
            ImageLoader.load(albumImage, musicSet, defaultImageId);
        }

        @Override
        public void onClick(View view) {
            // A tap right after the last one is ignored.
            if (!NetworkUtils.isNetworkConnected()) {
                // Taps do nothing at all while NetworkUtils reports no connection.
                return;
            }
            if (view == menuButton) {
                SetMenuDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
            } else {
                // Saved before leaving, so onResume can scroll back to this row.
                saveScrollPosition();
                if (musicSet.getId() == -14) {
                    ActivityHiddenFolders.start(activity);
                    // Id -14 returns early, so only that case skips the ad call below.
                    return;
                } else if (musicSet.getId() == -16) {
                    ActivityMusicDirectory.start(activity);
                } else if (musicSet.getId() == -6) {
                    ActivityPlaylistMusic.start(activity, musicSet, false);
                } else {
                    ActivityAlbumMusic.start(activity, musicSet, false);
                }
                // Runs after every other navigation from a row tap, but not after a menu-button
                // tap.
                AdManager.showFeaturesAdDefault(activity, true);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // The ids -14 and -16 have no edit screen; every other set opens the editor with the
            // current list and the row's top.
            if (musicSet.getId() != -14 && musicSet.getId() != -16) {
                ActivityMusicSetEdit.start(activity, setId, adapter.sets, musicSet, view.getTop());
            }
            return true;
        }
    }

    private class MusicSetAdapter extends BaseRecyclerAdapter {

        private List<MusicSet> sets;
        private LayoutInflater inflater;
        private boolean gridMode;

        MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        protected int getItemHeight(int viewType) {
            // Grid rows (view type 2) are estimated as one column width plus the banner height and
            // spacing; any other type, or a non-grid manager, uses ItemHeightUtil.
            if (viewType == 2) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    int spaceSize = DensityUtils.dpToPx(activity, landscape ? 8 : 2) * 2;
                    int padding = DensityUtils.dpToPx(activity, landscape ? 16 : 2) * 2;
                    int spanCount = ((GridLayoutManager) manager).getSpanCount();
                    // Example in portrait at density 1 with a 720 px wide screen and 2 columns:
                    // spacing and padding are 4 px each, and the column part is (720 - 4 - 4) / 2
                    // = 356, to which the banner height and 4 px are added.
                    return (ScreenUtil.getScreenWidth(activity) - padding - (spanCount - 1) * padding) / spanCount + ActivityLauncher.getDimen(activity, R.dimen.music_grid_banner_height) + spaceSize;
                }
            }
            return ItemHeightUtil.getItemHeight(activity);
        }

        @Override
        public int getItemCount() {
            // The helper adds its extra rows to the size of sets; ListUtils.size handles a null
            // list before the first load.
            return listHelper.getTotalCount(ListUtils.size(sets));
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public int getItemViewType(int position) {
            // 5000 = 原生广告条, 12 = 底部栏
            if (listHelper.isBanner(position))
                return 5000;
            // Banner rows use type 5000 and footer rows type 12; these are checked before grid
            // mode, so they keep their own holders in both layouts.
            if (listHelper.isFooter(position, ListUtils.size(sets)))
                return 12;
            if (gridMode) {
                return 2;
            }
            return super.getItemViewType(position);
        }

        public void setSets(List<MusicSet> sets) {
            this.sets = sets;
            // Replaces the list and rebinds every row.
            notifyDataSetChanged();
        }

        public void setGridMode(boolean gridMode) {
            // Does not notify the adapter; updateLayoutManager sets the flag and then installs a
            // new layout manager.
            this.gridMode = gridMode;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Banner and footer rows have no set to bind; every other position is converted to an
            // index in sets first.
            if (holder.getItemViewType() != 5000 && holder.getItemViewType() != 12)
                ((MusicSetViewHolder) holder).bind(sets.get(listHelper.toListPosition(position)), gridMode);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 5000) {
                // The banner holder is inflated through the helper and themed right away.
                ListPositionHelper.NativeBannerViewHolder nativeBannerViewHolder = new ListPositionHelper.NativeBannerViewHolder(listHelper.inflateLayout(R.layout.layout_native_banner_item));
                nativeBannerViewHolder.applyTheme(ThemeManager.getInstance().getTheme());
                return nativeBannerViewHolder;
            } else if (viewType == 12) {
                FolderFooterHolder footerHolder = new FolderFooterHolder(inflater.inflate(R.layout.fragment_folder_footer, viewGroup, false));
                footerHolder.applySkin(ThemeManager.getInstance().getTheme());
                return footerHolder;
            } else {
                int layoutResId;
                // Grid mode uses the grid item layout; in list mode, setId -6 uses the folder
                // layout and other categories use the standard list item.
                if (gridMode) {
                    layoutResId = R.layout.fragment_album_grid_item;
                } else {
                    if (setId == -6) {
                        layoutResId = R.layout.fragment_album_folder_item;
                    } else {
                        layoutResId = R.layout.fragment_album_list_item;
                    }
                }
                return new MusicSetViewHolder(inflater.inflate(layoutResId, viewGroup, false));
            }
        }
    }
}
