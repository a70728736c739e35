/*
 * Handles the done item. With at least one song picked, it adds the picked songs to the activity's
 * musicSet on a background thread behind a waiting dialog. Then, on the main thread, it reports
 * success, tells the player the play lists changed and closes the screen.
 */
package com.prisario.music.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.eliferun.music.R;
import com.lb.library.progress.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import data.MusicManager;
import executor.BackgroundExecutor;
import util.ToastUtil;

/**
 * The done action of the add-music screen: adds the picked songs to the set and closes.
 */
class AddMusicMenuListener implements Toolbar.OnMenuItemClickListener {
    private final ActivityAddMusic activity;

    AddMusicMenuListener(ActivityAddMusic activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.menu_done) {
            // Other items are left unhandled.
            return false;
        }
        if (activity.selectedMusics.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
            return true;
        }
        // Copied on the main thread, so the background add works on a fixed list even if the
        // selection changes.
        List musics = new ArrayList(activity.selectedMusics);
        LoadingDialog.show(activity, activity.getString(R.string.common_waiting));
        BackgroundExecutor.execute(() -> {
            MusicManager.getInstance().addMusicsToSet(musics, activity.musicSet);
            activity.runOnUiThread(() -> {
                LoadingDialog.dismiss();
                ToastUtil.show(activity, R.string.succeed);
                AudioController.getInstance().notifyPlayListChanged();
                activity.finish();
            });
        });
        return true;
    }
}
