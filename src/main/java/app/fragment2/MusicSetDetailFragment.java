/*
 * Shows the detail page of one music set: a collapsing app bar and toolbar menu, plus a
 * MusicSetFragment for the same set in a child container. initViews reads the set from the
 * arguments, falling back to MusicSetHelper.createTracksSet. It then wires the toolbar and app
 * bar, and setupToolbar picks the cover or plain style, starts loadData and commits the child
 * fragment. loadInBackground refreshes the set through MusicManager, and onDataLoaded redraws the
 * cover, titles and menu visibility. Rename events keep the title in step, and a delete event for
 * this set finishes the activity.
 */
package app.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.eliferun.music.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import app.core.MusicSetHelper;
import app.core.ToolbarUtils;
import app.library.ui.AppBarOffsetListener;
import app.sort.MusicSetMenu;
import app.sort.MusicSetSortPopup;
import app.theme3.PictureColorTheme;
import dialog.BaseMusicFragment;
import app.event.MusicSetChangeEvent;
import app.event.MusicSetDeleteEvent;
import image.ImageLoader;
import theme.ThemeManager;
import util.ScreenUtil;
import config.ItemHeightUtil;
import dialog.DialogUtils;
import data.MusicManager;

public class MusicSetDetailFragment extends BaseMusicFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Both menu items stay null until setupToolbar inflates the menu, which is why updateMenuItems
     * returns early while either is missing.
     */
    private MenuItem addItem;
    private MenuItem appWallItem;
    private MaskImageView coverImage;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    private MusicSet musicSet;
    /**
     * Filled only by readArguments from the "showAppWall" argument; it stays false when the
     * fragment has no arguments.
     */
    private boolean showAppWall;

    /**
     * Needs toolbar, collapsingToolbar, coverImage and musicSet, so initViews calls it only after
     * it has assigned all four.
     */
    private void setupToolbar() {
        // 设置工具栏
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        addItem = toolbar.getMenu().findItem(R.id.menu_add);
        appWallItem = toolbar.getMenu().findItem(R.id.menu_appwall);
        toolbar.setTitle(MusicSetHelper.getMusicSetPath(musicSet));

        // 根据音乐集类型设置不同主题
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            // 使用大型封面样式
            LinearLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // Sets with id -5, -4 or -8 get a tall cover header sized to 60% of the screen height.
            // For example, a 2000 px tall screen gives an app bar of 1200 px.
            params.height = (int) (ScreenUtil.getScreenHeight(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(params);
            coverImage.setMaskColor(0x33000000);
            ImageLoader.load(coverImage, musicSet, R.drawable.album_default);
            // This branch tags the toolbar "ignore" and does not give it the "toolbar" theme tag
            // that the other branch sets.
            toolbar.setTag("ignore");
        } else {
            // 普通音乐集使用普通工具栏样式
            collapsingToolbar.setTitleEnabled(false);
            // The plain style turns the collapsing title off, and onDataLoaded later checks that
            // state to decide whether to reload the cover.
            ThemeManager.getInstance().setThemeTag(toolbar, "toolbar");
        }
        updateMenuItems();

        // 加载数据
        onPlayListChanged();

        // getChildFragmentManager needs the fragment attached to a host, so the child list and the
        // activity callback are skipped while it is detached.
        if (getHost() != null) {
            // The child list is tagged with its class name. commitAllowingStateLoss lets the
            // transaction go through even after the activity has saved its state, in which case
            // the transaction is not part of that saved state.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_child_fragment_container,
                            MusicSetFragment.newInstance(musicSet),
                            MusicSetFragment.class.getName())
                    .commitAllowingStateLoss();

            ((BaseActivity) activity).onFragmentViewCreated();
        }
    }

    /**
     * 更新菜单项可见性
     */
    private void updateMenuItems() {
        // onDataLoaded can run this too, so it must tolerate a menu that has not been inflated
        // yet.
        if (addItem == null || appWallItem == null) {
            return;
        }

        // 只对特定类型的音乐集显示"添加"菜单项
        boolean showAddItem = musicSet.getId() > 0 && musicSet.getTrackCount() > 0;
        // 显示AppWall菜单项（如果有）
        boolean showWallItem = ItemHeightUtil.appWallEnabled && showAppWall && musicSet.getId() <= 0;

        // "Add" needs a positive id and at least one track; for example, id 3 with 0 tracks hides
        // it. The wall item needs a global flag, the argument and an id of 0 or below.
        addItem.setVisible(showAddItem);
        appWallItem.setVisible(showWallItem);
    }

    /**
     * The keys "set" and "showAppWall" must match the ones readArguments reads back.
     */
    public static MusicSetDetailFragment newInstance(MusicSet musicSet, boolean showAppWall) {
        MusicSetDetailFragment detailFragment = new MusicSetDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        args.putBoolean("showAppWall", showAppWall);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    /**
     * Besides returning the set, this assigns showAppWall as a side effect, so it must run before
     * updateMenuItems uses that flag.
     */
    private MusicSet readArguments() {
        Bundle arguments = getArguments();
        MusicSet musicSet = null;

        if (arguments != null) {
            musicSet = arguments.getParcelable("set");
            showAppWall = arguments.getBoolean("showAppWall");
        }

        // A missing argument or a missing "set" entry falls back to a set built by
        // MusicSetHelper.createTracksSet, so musicSet is non-null after initViews.
        if (musicSet == null) {
            musicSet = MusicSetHelper.createTracksSet(activity);
        }

        return musicSet;
    }

    @Override
    public void onPlayListChanged() {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    /**
     * Refreshes the shared musicSet object in place and returns it; onDataLoaded reads the field
     * and ignores the result.
     */
    @Override
    protected Object loadInBackground(Object param) {
        MusicManager.getInstance().refreshSet(musicSet);
        return musicSet;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Read first, because setupToolbar and the later listeners depend on musicSet.
        this.musicSet = readArguments();
        this.toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> goBack());
        ToolbarUtils.enableTitleAutoSize(toolbar);
        // The active theme must be a PictureColorTheme, or this cast throws a ClassCastException.
        PictureColorTheme theme = (PictureColorTheme) ThemeManager.getInstance().getTheme();
        this.collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // Transparent scrims keep the theme colour set just below, and the cover, visible while
        // the bar collapses.
        this.collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        this.collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        this.collapsingToolbar.setBackgroundColor(theme.getThemeColor());
        this.coverImage = rootView.findViewById(R.id.musicset_album);
        AppBarLayout appBarLayout = this.rootView.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(coverImage));
        // 设置工具栏
        setupToolbar();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // Only the plain style turned the title off, so cover reloads are skipped for plain sets
        // and also once the activity is destroyed.
        if (collapsingToolbar.isTitleEnabled() && !((BaseActivity) activity).isDestroyed()) {
            ImageLoader.load(coverImage, musicSet, R.drawable.album_default);
        }
        toolbar.setTitle(MusicSetHelper.getMusicSetPath(musicSet));
        // The collapsing layout's title is copied from the toolbar so that both show the same
        // path.
        this.collapsingToolbar.setTitle(toolbar.getTitle());
        updateMenuItems();
    }

    /**
     * Posting to the root view delays the forwarding until the message queue runs, by which time
     * the asynchronously committed child fragment can be found in the container.
     */
    @Override
    public void hideFabAndLocation(CustomFloatingActionButton fab, RecyclerLocationView recyclerLocation) {
        super.hideFabAndLocation(fab, recyclerLocation);
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable, because the fragment may detach between
                    // posting and running.
                    if (getHost() != null) {
                        BaseMusicFragment f = (BaseMusicFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                        if (f != null) {
                            f.hideFabAndLocation(fab, recyclerLocation);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSettingChanged(Object message) {
        super.onSettingChanged(message);
        // Matching either the old or the new set catches a rename whichever copy this fragment
        // holds. Only the name is copied over, and both titles are then rebuilt.
        if (message instanceof MusicSetChangeEvent) {
            MusicSetChangeEvent event = (MusicSetChangeEvent) message;
            MusicSet old = event.getOldSet();
            MusicSet newSet = event.getNewSet();
            if (old.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetHelper.getMusicSetPath(musicSet));
                this.collapsingToolbar.setTitle(toolbar.getTitle());
            }
        } else if (message instanceof MusicSetDeleteEvent) {
            MusicSetDeleteEvent deleteEvent = (MusicSetDeleteEvent) message;
            // When the set shown here is deleted, the whole hosting activity is closed, not just
            // this fragment.
            if (musicSet.equals(deleteEvent.getMusicSet())) {
                ((BaseActivity) activity).finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed before the view is torn down, so none outlives it.
        DialogUtils.dismissAll();
        super.onDestroyView();
    }

    /**
     * Always reports the click as handled. Sort and More anchor their popups on the item's view in
     * the toolbar; when no such view is found, nothing opens.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            ActivitySearch.start(activity);
        } else if (id == R.id.menu_add) {
            ActivityMusicSelect.start(activity, musicSet);
        } else if (id == R.id.menu_sort) {
            View sortView = toolbar.findViewById(item.getItemId());
            if (sortView == null) return true;
            new MusicSetSortPopup((BaseActivity) activity, musicSet, false).show(sortView);
        } else if (id == R.id.menu_more) {
            View moreView = toolbar.findViewById(item.getItemId());
            if (moreView == null) return true;
            new MusicSetMenu((BaseActivity) activity, musicSet).show(moreView);
        }
        return true;
    }
}
