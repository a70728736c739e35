/*
 * An Android screen for picking items from a music list and then playing, queueing, adding to a
 * playlist, sharing or deleting them as one batch. The static start method stores the list through
 * PreferenceUtils and passes the list position, the clicked set and a scroll offset in the intent;
 * initViews reads them back, preselects the clicked set and scrolls to it. The selection lives in
 * selectedList, which the adapter shares, and updateTitle and clearSelection keep the toolbar
 * title and select-all toggle in step with it. Actions expand the selection into songs on a
 * background executor and then act on the result on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.IntentUtils;
import app.core.AppUtils;
import app.core.MusicPreferences;
import app.dialog.CommonDialog;
import app.library.ui.RecyclerEmptyModel;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexController;
import com.prisario.music.view.recycle.MusicRecyclerView;

import decoration.SpaceItemDecoration;

import skin.Theme;

import util.ColorUtil;
import util.DensityUtils;
import util.DrawableFactory;
import util.ListUtils;
import util.LuminanceUtil;
import util.NetworkUtils;
import util.PreferenceUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import ui.adapter.MusicSetEditAdapter;

import action.DialogBinding;

import config.ItemHeightUtil;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Stays -5 when the intent carries no set id; -6 is the position value that start and
     * updateLayoutManager treat specially.
     */
    private int setId = -5;
    /**
     * The same instance is handed to the adapter, so removing from it changes the rows shown once
     * the adapter is notified.
     */
    private final ArrayList setList = new ArrayList();
    /**
     * Also shared with the adapter; select-all fills it with every entry of setList.
     */
    private final ArrayList<Object> selectedList = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView selectAllView;
    private MusicRecyclerView recyclerView;
    private MusicSetEditAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Pixel offset from the list top used to place the clicked set on the first scroll.
     */
    private int topOffset;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerIndexController indexHelper;
    private RecyclerEmptyModel emptyView;

    /**
     * An empty list only shows a toast. The list is copied so that the removals below leave the
     * caller's list alone.
     */
    public static void start(Context context, int position, List musicList, MusicSet set, int topOffset) {
        if (ListUtils.getSize(musicList) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        List list = new ArrayList(musicList);
        // For position -6, the entries equal to MusicSet(-14) and MusicSet(-16) are dropped first.
        // If those two were the only entries, nothing is left and the same toast is shown.
        if (position == -6) {
            list.remove(new MusicSet(-14));
            list.remove(new MusicSet(-16));
            if (ListUtils.getSize(list) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // Taking the stored selection out discards any stale one
        PreferenceUtils.get("ActivityMusicSetEdit_SetList_Selected", true);
        // The list goes through PreferenceUtils rather than the intent, and initViews reads it
        // back under the same key.
        PreferenceUtils.put("ActivityMusicSetEdit_SetList", list);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", position);
        intent.putExtra("ActivityMusicSetEdit_Set", set);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", topOffset);
        context.startActivity(intent);
    }

    @Override
    protected int getThemeColor(Theme theme) {
        return ItemHeightUtil.getStatusBarColor(this, theme);
    }

    /**
     * Colors with alpha below 204 (80% of 255) are treated as see-through, so the theme decides.
     * For example, alpha 128 falls back to theme.isLight(), while alpha 255 uses the color's own
     * luminance.
     */
    @Override
    protected boolean isLightStatusBar(Theme theme) {
        int color = getThemeColor(theme);
        if (Color.alpha(color) < 204)
            return theme.isLight();
        else
            return LuminanceUtil.isLightColor(color);
    }

    /**
     * Needs emptyView and indexHelper to exist; initViews creates both before its first call.
     */
    private void refreshState() {
        if (adapter.getItemCount() == 0)
            emptyView.showEmpty();
        else
            emptyView.showList();
        indexHelper.update(setId, setList);
    }

    /**
     * removeAll matches by equals. clearSelection then redraws the list, and refreshState shows
     * the empty view if every row was removed.
     */
    public void removeSelected() {
        setList.removeAll(selectedList);
        clearSelection();
        refreshState();
    }

    public void updateTitle() {
        int size = selectedList.size();
        // The isEmpty check keeps the toggle off when nothing is selected in an empty list, where
        // 0 would otherwise equal the item count of 0.
        selectAllView.setSelected(!selectedList.isEmpty() && size == adapter.getItemCount());
        if (size == 1)
            toolbar.setTitle(getString(R.string.item_selected, Integer.valueOf(size)));
        else
            toolbar.setTitle(getString(R.string.items_selected, Integer.valueOf(size)));
    }

    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedList.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Position -6 always gets the linear list. Other positions use the view type saved for that
     * id, where 1 means grid.
     */
    public void updateLayoutManager() {
        if (recyclerView != null) {
            int type = setId == -6 ? 0 : MusicPreferences.getInstance().getSetViewType(setId);
            // The old decoration is removed first so repeated calls do not stack spacing.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            if (type == 1) {
                updateItemDecoration();
                // The grid has 3 columns in landscape and 2 in portrait.
                layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
                adapter.setGridMode(true);
            } else {
                // Clears the padding that updateItemDecoration adds in grid mode.
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                adapter.setGridMode(false);
            }
            adapter.setLandscape(isLandscape);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public boolean applySkin(Theme theme, Object tag, View view) {
        // Returning true marks the tag as handled; unknown tags go to the base class.
        if ("selectAll".equals(tag)) {
            // The tint colors depend on whether the theme's background and primary colors are the
            // same.
            ColorStateList csl = theme.getBackgroundColor() == theme.getPrimaryColor()
                    ? ColorUtil.createSelectedColors(theme.getAccentColor(), theme.getTextColor())
                    : ColorUtil.createSelectedColors(theme.getTextColor(), theme.getPrimaryColor());
            ImageViewCompat.setImageTintList((ImageView) view, csl);
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            // Only light solid themes get a translucent black divider, but the tag counts as
            // handled either way.
            if (theme.isLight() && theme.isSolidColor())
                view.setBackgroundColor(0x1a000000);
            return true;
        }
        if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, DrawableFactory.createPressedDrawable(0, theme.getPressedColor()));
            return true;
        }
        if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createStateColors(theme.getTextColor(), theme.getTextColor(), theme.getAccentColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createStateColors(theme.getTextColor(), theme.getTextColor(), theme.getAccentColor()));
            }
            return true;
        }
        return super.applySkin(theme, tag, view);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        // Both lists are cleared before being filled from the stored entries, which start or
        // onSaveInstanceState wrote.
        setList.clear();
        selectedList.clear();
        List setList1 = (List) PreferenceUtils.get("ActivityMusicSetEdit_SetList", true);
        if (setList1 != null)
            setList.addAll(setList1);
        List selectedList1 = (List) PreferenceUtils.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (selectedList1 != null)
            selectedList.addAll(selectedList1);
        int currentPosition = -1;
        Intent intent = getIntent();
        if (intent != null) {
            MusicSet selectedSet = (MusicSet) intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (selectedSet != null) {
                // The contains check stops a duplicate when a restored selection already holds the
                // clicked set.
                if (!selectedList.contains(selectedSet)) {
                    selectedList.add(selectedSet);
                }
                // indexOf gives -1 if the set is not in the list, and then no scroll is done.
                currentPosition = setList.indexOf(selectedSet);
                // The offset is only read when a clicked set came with the intent.
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                // With the extra removed, later reads of this intent object no longer see the
                // clicked set.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", -5);
        }
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The select-all control is inflated without a parent and pinned to the toolbar's end,
        // centered vertically.
        View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        selectAllView = (ImageView) selectAllLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = (MusicRecyclerView) contentView.findViewById(R.id.recyclerview);
        adapter = new MusicSetEditAdapter(this, recyclerView, setList, selectedList);
        // Must run before setAdapter and the scroll below, because it creates layoutManager.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);

        if (currentPosition != -1) {
            // Places the clicked row topOffset pixels below the top. The posted scrollToPosition
            // runs after layout and moves the list only if the row is still not fully visible.
            layoutManager.scrollToPositionWithOffset(currentPosition, topOffset);
            final int post = currentPosition;
            recyclerView.post(() -> layoutManager.scrollToPosition(post));
        }
        RecyclerIndexBar mIndexBar = (RecyclerIndexBar) contentView.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexController(recyclerView, mIndexBar);
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));

        emptyView.setText2(getString(R.string.music_empty));
        // Runs after indexHelper and emptyView are created, because refreshState uses both.
        refreshState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to ActivityPlaylistSelect in handleMenuAction, so
        // a successful add clears the selection.
        if (requestCode == 1 && resultCode == RESULT_OK)
            clearSelection();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play and enqueue expand the selection with isDetail false; delete, add and share use
        // true.
        switch (id) {
            case R.id.main_info_play:
            case R.id.main_info_enqueue:
                dispatchAction(v, false);
                break;
            case R.id.main_info_delete:
            case R.id.main_info_add:
            case R.id.main_info_share:
                dispatchAction(v, true);
                break;
            case R.id.main_info_selectall:
                // Turning the toggle on selects every entry of setList; turning it off leaves the
                // selection empty.
                v.setSelected(!v.isSelected());
                selectedList.clear();
                if (v.isSelected()) {
                    selectedList.addAll(setList);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
        }
    }

    /**
     * Returns without any message when NetworkUtils reports no network.
     */
    private void dispatchAction(final View view, final boolean isDetail) {
        if (!NetworkUtils.isAvailable())
            return;
        // A copy is taken so the background task works on a fixed list even if the selection
        // changes meanwhile.
        final List list = new ArrayList(selectedList);
        if (list.isEmpty())
            ToastUtil.show(this, R.string.select_musics_empty);
        else {
            showLoading(true);
            BackgroundExecutor.getExecutor().execute(() -> {
                final List resultList = IntentUtils.getMusicList(list, isDetail);
                runOnUiThread(() -> {
                    // Once the activity is destroyed, the result is dropped without touching any
                    // views.
                    if (!isDestroyed()) {
                        showLoading(false);
                        if (resultList.isEmpty()) {
                            ToastUtil.show(ActivityMusicSetEdit.this, R.string.select_musics_empty);
                        } else {
                            handleMenuAction(view.getId(), resultList);
                        }
                    }
                });
            });
        }
    }

    private void handleMenuAction(int menuId, List result) {
        if (menuId == R.id.main_info_play) {
            ToastUtil.showText(this, getString(R.string.edit_play_tips, Integer.valueOf(result.size())));
            // The expanded list replaces playback and a toast reports how many songs were taken.
            AudioController.getInstance().setMusicWithMode(result, 0, 5);
        } else if (menuId == R.id.main_info_share) {
            // dispatchAction only calls this with a non-empty result, so get(0) always has an
            // element.
            if (result.size() > 1) {
                AppUtils.shareMusicList(this, result);
            } else {
                AppUtils.shareMusic(this, (Music) result.get(0));
            }
        } else if (menuId == R.id.main_info_add) {
            ActivityPlaylistSelect.startWithMusics(this, result, 1);
        } else if (menuId == R.id.main_info_delete) {
            // Deletion goes through a confirmation dialog that carries the songs; nothing is
            // removed here.
            CommonDialog.newInstanceWithBinding(1, new DialogBinding().setMusicList(result)).show(getSupportFragmentManager(), null);
        } else if (menuId == R.id.main_info_enqueue) {
            ToastUtil.showText(this, getString(R.string.enqueue_msg_count, Integer.valueOf(result.size())));
            AudioController.getInstance().appendMusics(result);
        }
    }

    @Override
    protected void onThemeChanged(boolean changeWallpaper) {
        super.onThemeChanged(changeWallpaper);
        // Only grid mode is rebuilt here, because spacing and column count depend on isLandscape.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // Overwrites itemDecoration with a new instance after the old one is removed.
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
            }
            adapter.setLandscape(isLandscape);
            if (indexHelper != null) {
                indexHelper.refreshTheme();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Hides any loading indicator left showing by a background action before the activity goes
        // away.
        showLoading(false);
        if (indexHelper != null) {
            indexHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both lists lets initViews restore the items and the selection when the activity
        // is recreated.
        PreferenceUtils.put("ActivityMusicSetEdit_SetList", setList);
        PreferenceUtils.put("ActivityMusicSetEdit_SetList_Selected", selectedList);
    }

    /**
     * Landscape uses 16dp horizontal and 8dp vertical spacing, and portrait uses 2dp each way.
     * Matching padding is set on the list. Callers remove the previous decoration before calling.
     */
    private void updateItemDecoration() {
        int horizontalSpace;
        int verticalSpace;
        if (isLandscape) {
            horizontalSpace = DensityUtils.dp2px(this, 16.0F);
            verticalSpace = DensityUtils.dp2px(this, 8.0F);
        } else {
            horizontalSpace = DensityUtils.dp2px(this, 2.0F);
            verticalSpace = DensityUtils.dp2px(this, 2.0F);
        }
        itemDecoration = new SpaceItemDecoration(horizontalSpace, verticalSpace);
        recyclerView.setPadding(horizontalSpace, verticalSpace, horizontalSpace, verticalSpace);
        recyclerView.addItemDecoration(itemDecoration);
    }

}
