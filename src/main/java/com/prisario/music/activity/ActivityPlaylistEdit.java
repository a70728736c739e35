/*
 * Lets the user pick several playlists and play, enqueue, add to another playlist, delete, or open
 * a further menu for them together. The set list and the selection travel through PreferenceUtils:
 * start stores the filtered sets, initViews reads both keys, and onSaveInstanceState writes them
 * back. The adapter works on the same two lists this activity mutates, so each change is followed
 * by notifyDataSetChanged and usually updateTitle. Play, enqueue and add hand a snapshot of the
 * selection to ResolveSelectionTask on a thread pool, and the result comes back through
 * onMenuAction on the UI thread. Delete confirms in a dialog, deletes in the background, then
 * prunes the lists on the main thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import drag.DragCallback;

import app.event.MusicSetChangeEvent;
import event.MusicSetListChangeEvent;

import loading.LoadingDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import skin.Theme;

import app.library.ui.RecyclerEmptyModel;

import util.ColorUtil;
import util.DrawableFactory;
import util.MainThread;
import util.PreferenceUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import ui.adapter.MusicSetEditAdapter;

import config.ItemHeightUtil;

import executor.BackgroundExecutor;
import data.MusicManager;

import app.sort.MusicSetShareMenu;

import dialog.DialogHelper;
import dialog.DialogUtils;

import thread.ThreadPool;

import app.core.DialogStyles;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {
    /**
     * Playlists shown in the list; initViews gives the adapter this same list object, so changes
     * made here appear once notifyDataSetChanged is called.
     */
    private final ArrayList allSets = new ArrayList();
    /**
     * Checked playlists, a subset of allSets; also shared with the adapter, and copied before any
     * background work so the worker sees a fixed snapshot.
     */
    private final ArrayList selectedSets = new ArrayList();
    private MusicSetEditAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerEmptyModel emptyLayout;
    private MusicRecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView selectAllView;

    private void hideProgress() {
        DialogUtils.dismissProgress();
    }

    /**
     * With no selection only a toast is shown. One selected set puts its name in the message; two
     * or more use the count form, e.g. three selected sets give the plural string with 3.
     */
    private void confirmDeleteSelected() {
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }

        DialogHelper.Builder dialogSpec = DialogStyles.createDialog(this);
        dialogSpec.title = getString(R.string.delete_playlist);
        if (selectedSets.size() == 1) {
            dialogSpec.message = getString(R.string.delete_playlist_x, ((MusicSet) selectedSets.get(0)).getName());
        } else {
            dialogSpec.message = getString(R.string.delete_x_playlists, selectedSets.size());
        }

        dialogSpec.positiveText = getString(R.string.ok);
        dialogSpec.negativeText = getString(R.string.cancel);
        dialogSpec.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoading();

                // Snapshot taken before leaving the UI thread; the same copy is later removed from
                // allSets, so exactly the deleted sets disappear even if selectedSets changes in
                // between.
                final List selected = new ArrayList(selectedSets);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().deleteSets(selected);
                        // The list, adapter and toolbar are updated back on the main thread after
                        // the delete finishes.
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                selectedSets.clear();
                                allSets.removeAll(selected);
                                adapter.notifyDataSetChanged();
                                updateTitle();
                                updateEmptyState();
                                // Informs other listeners that the set list changed, after the
                                // local lists already reflect the delete.
                                AudioController.getInstance().dispatchEvent(new MusicSetListChangeEvent());
                            }
                        });
                    }
                });
            }
        };
        DialogHelper.show(this, dialogSpec);
    }

    /**
     * Called on the UI thread by DeliverSelectionTask with the tapped button's id and the musics
     * resolved from the selected sets. Add opens the picker with request code 1, which
     * onActivityResult checks later; enqueue and play act at once and clear the selection. Other
     * ids do nothing.
     */
    final void onMenuAction(int viewId, List musics) {
        if (viewId == R.id.main_info_add) {
            ActivityPlaylistSelect.startWithMusics(this, musics, 1);
            return;
        }
        if (viewId == R.id.main_info_enqueue) {
            ToastUtil.show(this, getString(R.string.enqueue_msg_count, musics.size()));
            AudioController.getInstance().appendMusics(musics);
            clearSelection();
            return;
        }
        if (viewId == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, musics.size()));
            AudioController.getInstance().setMusicWithMode(musics, 0, 5);
            clearSelection();
        }
    }

    /**
     * Copies the selection and resolves its musics on the thread pool; forAdd is true only for the
     * add button and is passed on to IntentUtils.getMusics.
     */
    private void resolveSelection(View view, boolean forAdd) {
        List sets = new ArrayList(selectedSets);
        ThreadPool.getExecutor().execute(new ResolveSelectionTask(this, sets, forAdd, view));
    }

    /**
     * Entry point for other screens; the list goes through PreferenceUtils rather than the Intent,
     * under the key initViews reads. Example: sets with ids 1, 2 and 5 leave 2 and 5; if none pass
     * the filter, a toast is shown and no activity starts.
     */
    public static void start(Context context, List setList) {
        // Only playlists with an id above 1 can be edited here
        List list = new ArrayList();
        for (Object obj : setList) {
            MusicSet set = (MusicSet) obj;
            if (set.getId() > 1) {
                list.add(set);
            }
        }

        if (list.isEmpty()) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }

        // Drops any selection left over from an earlier visit
        PreferenceUtils.get("ActivityPlaylistEdit_SetList_Selected", true);
        PreferenceUtils.put("ActivityPlaylistEdit_SetList", list);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    private void showLoading() {
        LoadingDialogs.show(this, getString(R.string.common_loading));
    }

    /**
     * Switches between the empty view and the list by the adapter's item count; called after setup
     * and after each delete.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.showList();
        }
    }

    @Override
    protected int getThemeStyle(Theme theme) {
        return ItemHeightUtil.getStyleForTheme(this, theme);
    }

    /**
     * The select-all icon is lit only when the selection is non-empty and matches the item count,
     * so an empty list never shows it lit although 0 equals 0. Exactly one selection uses the
     * singular title string; any other count, zero included, uses the plural one.
     */
    public void updateTitle() {
        int selectedCount = selectedSets.size();
        selectAllView.setSelected(!selectedSets.isEmpty() && selectedCount == adapter.getItemCount());
        if (selectedCount == 1) {
            toolbar.setTitle(getString(R.string.playlist_selected, selectedCount));
        } else {
            toolbar.setTitle(getString(R.string.playlists_selected, selectedCount));
        }
    }

    /**
     * Used after play, enqueue and a confirmed add; the icon is reset before updateTitle so both
     * agree.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        selectedSets.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * Four keys tied to this screen's views are handled here and return true; any other key goes
     * to the base class.
     */
    @Override
    public boolean applyViewSkin(Theme theme, Object key, View view) {
        if ("selectAll".equals(key)) {
            // The tint pair depends on whether the theme's primary colour equals its background:
            // accent and text colour if so, text and background colour otherwise.
            ColorStateList color = theme.getPrimaryColor() == theme.getBackgroundColor() ? ColorUtil.createTintStateList(theme.getAccentColor(), theme.getTextColor()) : ColorUtil.createTintStateList(theme.getTextColor(), theme.getBackgroundColor());
            ImageViewCompat.setImageTintList((ImageView) view, color);
            return true;
        } else if ("bottomDivider".equals(key)) {
            if (theme.isLightTheme() && theme.isShowDivider()) {
                // This value is an ARGB int, set only for light themes with dividers on.
                view.setBackgroundColor(436207616);
            }
            // Returns true even when no colour was set, so the base class never handles this key.
            return true;
        } else if ("bottomMenuItem".equals(key)) {
            ViewUtil.setBackground(view, DrawableFactory.createRipple(0, theme.getRippleColor()));
            return true;
        } else if ("bottomMenuText".equals(key)) {
            // Text views get a text colour list and image views a tint list from the same three
            // colours; other view types are left alone but the key still counts as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createTextColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getAccentColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createTextColorStateList(theme.getTextColor(), theme.getTextColor(), theme.getAccentColor()));
            }
            return true;
        } else {
            return super.applyViewSkin(theme, key, view);
        }
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        // Both lists are refilled from PreferenceUtils whenever views are built, using the keys
        // written by start and onSaveInstanceState.
        allSets.clear();
        selectedSets.clear();
        Object allSavedSets = PreferenceUtils.get("ActivityPlaylistEdit_SetList", true);
        if (allSavedSets != null) {
            allSets.addAll((List) allSavedSets);
        }
        Object savedSelectedSets = PreferenceUtils.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (savedSelectedSets != null) {
            selectedSets.addAll((List) savedSelectedSets);
        }
        StatusBarUtil.applyStatusBarPadding(contentView.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistEdit.this.onBackPressed();
            }
        });
        // The select-all control is inflated on its own and added at the toolbar's end, vertically
        // centred; the field keeps only its inner image view.
        View selectAllView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllView, params);
        this.selectAllView = (ImageView) selectAllView.findViewById(R.id.main_info_selectall);
        this.selectAllView.setOnClickListener(this);
        recyclerView = (MusicRecyclerView) contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, WrapContentLinearLayoutManager.VERTICAL, false));
        // Dragging is switched off, yet the touch helper is still attached and handed to the
        // adapter.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter receives the two field lists themselves, not copies, which is why the rest
        // of the class mutates them in place and then calls notifyDataSetChanged.
        adapter = new MusicSetEditAdapter(this, recyclerView, itemTouchHelper, allSets, selectedSets);
        recyclerView.setAdapter(adapter);
        emptyLayout = new RecyclerEmptyModel(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyLayout.setText2(getString(R.string.playlist_is_empty));
        updateEmptyState();
        // Every bottom button is routed to onClick.
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @Override
    public void onSetRenamed(Object eventBase) {
        super.onSetRenamed(eventBase);
        if (eventBase instanceof MusicSetChangeEvent) {
            MusicSet renamed = ((MusicSetChangeEvent) eventBase).getMusicSet();
            Iterator it = allSets.iterator();
            while (it.hasNext()) {
                MusicSet set = (MusicSet) it.next();
                if (set.getId() == renamed.getId()) {
                    set.setName(renamed.getName());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request code 1 is the one onMenuAction uses for the add picker, and -1 is
        // Activity.RESULT_OK, which the picker sets after adding; only that pair clears the
        // selection and reloads.
        if (requestCode == 1 && resultCode == -1) {
            clearSelection();
            reloadData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_info_add:
                // Add and play/enqueue share the resolve path; only add passes true.
                resolveSelection(view, true);
                return;
            case R.id.main_info_delete:
                confirmDeleteSelected();
                return;
            case R.id.main_info_enqueue:
            case R.id.main_info_play:
                resolveSelection(view, false);
                return;
            case R.id.main_info_more:
                if (selectedSets.isEmpty()) {
                    ToastUtil.show(this, R.string.playlist_is_empty);
                    return;
                }
                new MusicSetShareMenu(this, new ArrayList(selectedSets)).show(view);
                return;
            case R.id.main_info_selectall:
                // The icon state is flipped first and the selection rebuilt from it: selected
                // means every shown set, unselected means none.
                view.setSelected(!view.isSelected());
                selectedSets.clear();
                if (view.isSelected()) {
                    selectedSets.addAll(allSets);
                }
                adapter.notifyDataSetChanged();
                updateTitle();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes both lists back under the keys initViews reads, so a recreated activity gets the
        // same sets and selection.
        PreferenceUtils.put("ActivityPlaylistEdit_SetList", allSets);
        PreferenceUtils.put("ActivityPlaylistEdit_SetList_Selected", selectedSets);
    }

    @Override
    protected Object loadSetsInBackground(Object input) {
        List formalSets = MusicManager.getInstance().getMusicSets(false);
        HashMap setMap = new HashMap();
        Iterator it = formalSets.iterator();
        while (it.hasNext()) {
            MusicSet set = (MusicSet) it.next();
            setMap.put(set.getId(), set);
        }
        return setMap;
    }

    @Override
    protected void onDataLoaded(Object input, Object result) {
        // Copies the music count from the loaded set onto each shown set with the same id; shown
        // sets missing from the map keep their old count.
        HashMap setMap = (HashMap) result;
        Iterator it = allSets.iterator();
        while (it.hasNext()) {
            MusicSet set = (MusicSet) it.next();
            MusicSet formalSet = (MusicSet) setMap.get(set.getId());
            if (formalSet != null) {
                set.setMusicCount(formalSet.getMusicCount());
            }
        }
        // adapter is null until initViews has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
