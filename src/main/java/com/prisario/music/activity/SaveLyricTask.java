/*
 * Writes lyric text to a lyric file for the song of an ActivityLrcNetSearch, on whatever thread
 * runs the task, then reports back on the UI thread. On success it links the song to the file,
 * sets RESULT_OK (-1) if the activity was asked for a result, and finishes; on failure it shows a
 * toast and leaves the activity open.
 */
package com.prisario.music.activity;

import android.content.Intent;

import com.eliferun.music.R;
import com.prisario.music.entity.Music;

import lyric.LyricFiles;
import app.lyric.LyricLoader;

import util.ToastUtil;

class SaveLyricTask implements Runnable {
    final ActivityLrcNetSearch activity;
    final String lyric;

    SaveLyricTask(ActivityLrcNetSearch activity2, String lyric2) {
        this.activity = activity2;
        this.lyric = lyric2;
    }

    @Override
    public void run() {
        ActivityLrcNetSearch activity2 = this.activity;
        Music item = activity2.music;
        // The file name here comes from the song's title rather than from the name of its audio
        // file.
        String path = LyricFiles.getLyricPath(item, activity2.music.getTitle());
        boolean result = LyricFiles.writeLyric(this.lyric, path);
        this.activity.runOnUiThread(() -> {
            if (result) {
                LyricLoader.renameMusic(item, path);
                if (activity.returnResult) {
                    Intent intent = new Intent();
                    activity.setResult(-1, intent);
                }
                activity.finish();
                return;
            }
            ToastUtil.show(activity, R.string.save_lyric_failed);
        });
    }
}
