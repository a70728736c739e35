/*
 * Runs on the thread pool for ActivityPlaylistEdit: it asks IntentUtils for the musics of the
 * given sets and, if any come back, posts a DeliverSelectionTask so onMenuAction runs on the UI
 * thread with the tapped button's id.
 */
package com.prisario.music.activity;

import android.view.View;

import app.audio.IntentUtils;

import com.eliferun.music.R;

import java.util.List;

import util.ToastUtil;

/* Collects the musics of the selected playlists off the UI thread */
final class ResolveSelectionTask implements Runnable {
    final ActivityPlaylistEdit activity;
    final List sets;
    final boolean forAdd;
    final View view;

    ResolveSelectionTask(ActivityPlaylistEdit activity, List sets, boolean forAdd, View view) {
        this.activity = activity;
        this.sets = sets;
        this.forAdd = forAdd;
        this.view = view;
    }

    public void run() {
        List musics = IntentUtils.getMusics(sets, forAdd);
        // An empty result stops here with a toast, so onMenuAction never receives an empty list.
        if (musics.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
            return;
        }
        activity.runOnUiThread(new DeliverSelectionTask(this, musics));
    }
}
