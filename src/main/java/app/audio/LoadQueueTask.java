/*
 * Loads the music list of the given set off the main thread, then posts an ApplyQueueTask to the
 * main thread with that list and the saved play data, so the queue is applied there.
 */
package app.audio;

import com.prisario.music.entity.MusicSet;

import java.util.List;

import util.MainThread;

class LoadQueueTask implements Runnable {
    final AudioController controller;
    final MusicSet set;
    final int[] playData;

    LoadQueueTask(AudioController controller, MusicSet set, int[] playData) {
        this.controller = controller;
        this.set = set;
        this.playData = playData;
    }

    @Override
    public void run() {
        final List musicList = controller.loadMusicList(set);
        MainThread.get().post(new ApplyQueueTask(this, musicList));
    }
}
