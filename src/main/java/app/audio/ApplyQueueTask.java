/*
 * Restores the saved playback queue on the main thread once LoadQueueTask has loaded the list. If
 * the controller's queue is still empty, it installs the list and, when playData names a track,
 * selects that track and seeks to the saved position. It then marks the controller ready and runs
 * any play() call that was deferred while the list was loading.
 */
package app.audio;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.util.Arrays;
import java.util.List;

import util.AppConfig;

class ApplyQueueTask implements Runnable {
    final LoadQueueTask loadTask;
    final List list;

    ApplyQueueTask(LoadQueueTask loadTask, List list) {
        this.loadTask = loadTask;
        this.list = list;
    }

    @Override
    public void run() {
        PlayQueue.Result result;
        // The list is applied only to an empty queue, so a queue the user set while loading was
        // under way is kept.
        if (loadTask.controller.playQueue.size() == 0) {
            // playData holds the last music id and its position
            if (loadTask.playData != null && loadTask.playData.length == 2 && loadTask.playData[0] != -1) {
                if (AppConfig.DEBUG) {
                    Log.e("AudioController", "lastPlayData:" + Arrays.toString(loadTask.playData));
                }
                Music music = new Music(loadTask.playData[0]);
                // The lookup goes through Music.equals on a Music built from the saved id. A miss
                // returns -1, which Math.max turns into index 0.
                result = loadTask.controller.playQueue.setMusicList(list, Math.max(0, this.list.indexOf(music)));
                if (result.isMusicChanged()) {
                    loadTask.controller.player.load(loadTask.controller.getCurrentMusic(), 24);
                }
                // Seeks only when a positive position was saved and the selected current item is
                // the saved track; after a fallback to index 0 the position is dropped.
                if (loadTask.playData[1] > 0 && music.equals(loadTask.controller.getCurrentMusic())) {
                    loadTask.controller.seekTo(loadTask.playData[1], false);
                }
                loadTask.controller.handlePlayResult(result);
            } else {
                result = loadTask.controller.playQueue.setMusicList(list, 0);
                loadTask.controller.handlePlayResult(result);
            }
        }
        // This runs whether or not the queue was filled, so play() stops deferring even when the
        // restore applied nothing.
        loadTask.controller.ready = true;
        if (loadTask.controller.playPending) {
            loadTask.controller.playPending = false;
            loadTask.controller.play();
        }
    }
}
