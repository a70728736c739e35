/*
 * Lists the playlists handed to setMusicSets as rows showing cover, name and song count. A tap on
 * a row passes its set to addTo. addTo copies the activity's musicItems, adds them to the set on a
 * background thread, then on the main thread shows the result, tells the player the play lists
 * changed and closes the activity.
 */
package com.prisario.music.activity;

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

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.core.MusicSetHelper;
import app.image.ImageOptions;
import data.MusicManager;
import executor.BackgroundExecutor;
import image.ImageLoader;
import theme.ThemeManager;
import ui.adapter.BaseRecyclerAdapter;
import util.ToastUtil;

/**
 * The playlists of the add-to-playlist screen; a tap adds the screen's songs to that playlist
 * and closes the screen.
 */
class AddToPlaylistAdapter extends BaseRecyclerAdapter {
    private final LayoutInflater inflater;
    private final ActivityAddToPlayList activity;
    /**
     * Filled by setMusicSets, which replaces the whole content on each call.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();

    AddToPlaylistAdapter(Context context, ActivityAddToPlayList activity) {
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    void setMusicSets(List sets) {
        musicSets.clear();
        musicSets.addAll(sets);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musicSets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_music_set_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind(musicSets.get(position));
    }

    /**
     * A false result of the add means the playlist held every song already. Songs added to the
     * favourites get their favourite mark in the queue too.
     */
    private void addTo(MusicSet set) {
        // Null or empty musicItems only shows a toast; nothing is added and the screen stays open.
        if (activity.musicItems == null || activity.musicItems.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
            return;
        }
        // Copied on the main thread before the background add, so the add works on a fixed list.
        List musics = new ArrayList(activity.musicItems);
        BackgroundExecutor.execute(() -> {
            boolean added = MusicManager.getInstance().addMusicsToSet(musics, set);
            // For the favourites set, the songs are flagged on the background thread and then
            // handed to AudioController.updateMusics.
            if (set.getId() == MusicSet.FAVORITE) {
                for (Object music : musics) {
                    ((Music) music).setFavorite(true);
                }
                AudioController.getInstance().updateMusics(musics);
            }
            // The toast, the change notice and finish all run on the main thread.
            activity.runOnUiThread(() -> {
                ToastUtil.show(activity, added ? R.string.succeed : R.string.list_contains_music);
                AudioController.getInstance().notifyPlayListChanged();
                activity.finish();
            });
        });
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView coverView;
        final TextView titleView;
        final TextView countView;
        MusicSet musicSet;

        Holder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            // The artist text view of the shared row layout shows the song count here.
            countView = itemView.findViewById(R.id.music_item_artist);
            // Rows only pick a target, so the per-row menu button is hidden.
            itemView.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void bind(MusicSet set) {
            musicSet = set;
            ImageLoader.loadMusicSetCover(coverView, set, ImageOptions.getMusicSetCover(set.getId(), 0));
            titleView.setText(set.getName());
            countView.setText(MusicSetHelper.formatSongCount(set.getMusicCount()));
        }

        @Override
        public void onClick(View v) {
            // Any row tap adds straight away, with no confirmation.
            addTo(musicSet);
        }
    }
}
