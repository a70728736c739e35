package com.prisario.music.activity;

import java.util.List;

import data.MusicManager;

/**
 * Loads the playlists, the favourites first, and shows them on the main thread.
 */
class PlaylistLoadTask implements Runnable {
    private final ActivityAddToPlayList activity;

    PlaylistLoadTask(ActivityAddToPlayList activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on a background thread. The list is read before the activity is touched.
        List sets = MusicManager.getInstance().getMusicSets(true);
        // The screen may have closed while loading. Its adapter is then left alone.
        activity.runOnUiThread(() -> {
            if (!activity.isDestroyed()) {
                activity.adapter.setMusicSets(sets);
            }
        });
    }
}
