/*
 * Shows the playlists a song list can be added to. The songs arrive through TempDataStore under
 * "key_music_items", not in the Intent: each static start method stores a list and then starts the
 * activity. initViews() reads that list into musicItems, and playlists load in the background
 * through PlaylistLoadTask. onSaveInstanceState() stores the list again under the same key so a
 * recreated instance can read it back.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.util.TempDataStore;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import executor.BackgroundExecutor;
import data.MusicManager;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddToPlayList extends BaseActivity {
    AddToPlaylistAdapter adapter;
    /**
     * Songs to add; stays null if nothing was stored under "key_music_items" before start.
     */
    List musicItems;

    public static void startWithMusic(Context context, Music music) {
        // A single song is wrapped in a one-item list so every start path stores the same shape.
        List list = new ArrayList(1);
        list.add(music);
        TempDataStore.put("key_music_items", list);
        AndroidUtil.start(context, ActivityAddToPlayList.class);
    }

    public static void startWithMusicSet(Context context, MusicSet musicSet) {
        // The set is resolved to its songs through MusicManager here, before the activity starts.
        TempDataStore.put("key_music_items", MusicManager.getInstance().getMusics(musicSet));
        AndroidUtil.start(context, ActivityAddToPlayList.class);
    }

    public static void startWithMusics(Context context, List musics) {
        TempDataStore.put("key_music_items", musics);
        AndroidUtil.start(context, ActivityAddToPlayList.class);
    }

    @Override
    protected final void initViews(View container, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(container.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) container.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new AddToPlaylistNavListener(this));
        toolbar.inflateMenu(R.menu.add_menu);
        toolbar.setOnMenuItemClickListener(new AddToPlaylistMenuListener(this));

        Object data = TempDataStore.get("key_music_items", true);
        // Only replaces the field when data was found, so a missing entry leaves musicItems null.
        if (data != null) {
            this.musicItems = (List) data;
        }
        MusicRecyclerView recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new AddToPlaylistAdapter(this, this);
        recyclerView.setAdapter(this.adapter);
        reloadMusics();
        afterInit();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    public final void reloadMusics() {
        BackgroundExecutor.execute(new PlaylistLoadTask(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the list back under the launch key so initViews() can find it after recreation.
        TempDataStore.put("key_music_items", this.musicItems);
    }
}
