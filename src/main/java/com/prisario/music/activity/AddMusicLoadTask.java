package com.prisario.music.activity;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.MusicManager;

/**
 * Loads the songs to pick from (set -1 all songs, -2 recently played) and the songs the target
 * set holds already, then shows them on the main thread.
 */
class AddMusicLoadTask implements Runnable {
    private final ActivityAddMusic activity;
    private final int type;

    AddMusicLoadTask(ActivityAddMusic activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        MusicSet source = new MusicSet(type);
        List musics = MusicManager.getInstance().getMusicList(source);
        // The songs the target set holds already.
        List inSet = MusicManager.getInstance().getMusicList(activity.musicSet);
        activity.runOnUiThread(() -> {
            // The screen may have closed during the load.
            if (activity.isDestroyed()) {
                return;
            }
            activity.excludedMusics.clear();
            activity.excludedMusics.addAll(inSet);
            // Songs now in the set are dropped from the picks, so done adds only songs not yet
            // there.
            activity.selectedMusics.removeAll(inSet);
            activity.adapter.setMusics(source, musics);
        });
    }
}
