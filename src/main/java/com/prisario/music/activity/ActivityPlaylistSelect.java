/*
 * Lets the user add chosen musics to one or more playlists. The musics arrive through
 * PreferenceUtils under a key set by startWithMusics; initViews reads them, restores any saved
 * playlist choices and starts an async load. loadSetsInBackground takes that music list and
 * returns every set, marking those that already hold all the musics, and onDataLoaded hands the
 * list to the adapter. The add button copies the adapter's picked sets, adds in the background,
 * then sets RESULT_OK and finishes on the UI thread. onSaveInstanceState stores both the musics
 * and the picked sets.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import skin.Theme;
import theme.ThemeManager;

import util.AppConfig;
import util.DrawableFactory;
import util.MainThread;
import util.PreferenceUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import adapters.PlaylistSelectAdapter;

import app.theme3.DialogTags;

import config.ItemHeightUtil;

import executor.BackgroundExecutor;
import data.MusicManager;

import app.core.ToolbarUtils;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.SelectionListener {
    private RecyclerView recyclerView;
    private PlaylistSelectAdapter adapter;
    /**
     * Musics to add, filled in initViews and read on a background thread by
     * addSelectedToPlaylists.
     */
    private final List selectedMusics = new ArrayList();
    private View addToListView;

    /**
     * Needs at least one music and one picked playlist; otherwise a toast is shown and nothing
     * runs. The picked sets are copied off the adapter before the background work starts.
     */
    private void addSelectedToPlaylists() {
        if (this.selectedMusics == null || this.selectedMusics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        final List selectedSets = new ArrayList(adapter.getSelectedSets());
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean succeed = MusicManager.getInstance().addMusicsToSets(selectedMusics, selectedSets);
                // If the picked sets include one equal to new MusicSet(1), every music is given
                // set id 1 and the controller receives the updated musics; with other sets the
                // musics are left untouched.
                if (selectedSets.contains(new MusicSet(1))) {
                    Iterator it = selectedMusics.iterator();
                    while (it.hasNext()) {
                        ((Music) it.next()).setSetId(1);
                    }
                    AudioController.getInstance().updateMusics(selectedMusics);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -1 is Activity.RESULT_OK, which the playlist editor waits for with
                        // request code 1. The toast depends on what addMusicsToSets returned.
                        setResult(-1, new Intent());
                        finish();
                        AudioController.getInstance().notifyPlayListChanged();
                        ToastUtil.show(ActivityPlaylistSelect.this, succeed ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        });
    }

    /**
     * Single-music shortcut; request code 0 means no result is wanted.
     */
    public static void startWithMusic(final Activity activity, Music music) {
        ArrayList musics = new ArrayList(1);
        musics.add(music);
        startWithMusics(activity, musics, 0);
    }

    /**
     * Loads the set's musics on a background executor, then starts the picker from the main
     * thread.
     */
    public static void startWithSet(final Activity activity, final MusicSet musicSet) {
        BackgroundExecutor.execute(() -> {
            final ArrayList musics = MusicManager.getInstance().getMusicsInSet(musicSet);
            MainThread.getInstance().post(() -> startWithMusics(activity, musics, 0));
        });
    }

    /**
     * The musics travel through PreferenceUtils under the key initViews reads, not through the
     * Intent. Code 0 starts without a result; any other code, such as 1 from the playlist editor,
     * uses startActivityForResult.
     */
    public static void startWithMusics(Activity activity, List musics, int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        PreferenceUtils.put("key_select_music", musics);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void refreshSelection() {
        // Passes a copy, so later changes to the field do not touch the list being loaded.
        loadAsync(new ArrayList(this.selectedMusics));
    }

    /**
     * Does nothing until initViews has built the adapter.
     */
    public void selectSet(MusicSet musicSet) {
        if (adapter != null) {
            adapter.select(musicSet);
        }
    }

    @Override
    public void onSelectCountChanged(int selectedCount) {
        if (AppConfig.debug) {
            Log.e("ActivityPlaylistSelect", "onSelectChanged:" + selectedCount);
        }
        // The add button is enabled only while at least one playlist is picked.
        ViewUtil.setViewEnabled(addToListView, selectedCount != 0);
    }

    @Override
    public boolean applyViewSkin(Theme theme, Object key, View view) {
        if ("buttonConfirm".equals(key)) {
            // Gives the confirm button a rounded background based on the theme's background
            // colour.
            ViewUtil.setBackground(view, DrawableFactory.createRoundRect(theme.getBackgroundColor(), 0x33ffffff, 1000.0f));
            return true;
        }
        return super.applyViewSkin(theme, key, view);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        // Reads the musics stored by startWithMusics or onSaveInstanceState; the list is replaced
        // only when something was stored.
        Object savedSelectedMusics = PreferenceUtils.get("key_select_music", true);
        if (savedSelectedMusics != null) {
            selectedMusics.clear();
            selectedMusics.addAll((List) savedSelectedMusics);
        }
        StatusBarUtil.applyStatusBarPadding(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistSelect.this.onBackPressed();
            }
        });
        ToolbarUtils.enableTitleAutoSize(toolbar);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        adapter = new PlaylistSelectAdapter(getLayoutInflater());
        adapter.setSelectionListener(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, WrapContentLinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        addToListView = contentView.findViewById(R.id.add_to_list);
        addToListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedToPlaylists();
            }
        });
        // Restores playlist choices kept by onSaveInstanceState before the load starts.
        Object savedSelectedSets = PreferenceUtils.get("key_select_set", true);
        if (savedSelectedSets != null) {
            adapter.setSelectedSets((Set) savedSelectedSets);
        }
        refreshSelection();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_select;
    }

    @Override
    public void onSkinChanged(Theme theme) {
        super.onSkinChanged(theme);
        // Rebinds the list divider after every skin change.
        ThemeManager.getInstance().bindView(recyclerView, DialogTags.DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back by initViews.
        PreferenceUtils.put("key_select_music", selectedMusics);
        PreferenceUtils.put("key_select_set", adapter.getSelectedSets());
    }

    @Override
    protected Object loadSetsInBackground(Object input) {
        List selectedInputMusics = (List) input;
        List musicSets = MusicManager.getInstance().getMusicSets(true);
        Iterator it = musicSets.iterator();
        while (it.hasNext()) {
            MusicSet musicSet = (MusicSet) it.next();
            // Playlists that already hold every chosen music cannot be picked
            if (MusicManager.getInstance().getMusicsInSet(musicSet).containsAll(selectedInputMusics)) {
                musicSet.setStatus("disabled");
            }
        }
        return musicSets;
    }

    @Override
    protected void onDataLoaded(Object input, Object result) {
        // Ignored until initViews has created the adapter.
        if (adapter != null) {
            adapter.setMusicSets((List) result);
        }
    }
}
