package app.audio;

import com.prisario.music.entity.Music;

import app.core.MusicPreferences;
import data.MusicManager;
import executor.BackgroundExecutor;

/**
 * Remembers where playback is (the current song's id and position, read back at the next start)
 * and counts a play of a song once it was played long enough.
 */
public class ProgressRecorder {
    /** A play counts after 30 seconds, or half of a shorter song. */
    private static final int MIN_PLAY_TIME = 30000;
    private int savedId = -1;
    private int savedPosition = -1;

    /** Saves the position when the song changed or it moved by 2 seconds or more. */
    public void onProgress(int position, int duration) {
        int id = AudioController.getInstance().getCurrentMusic().getId();
        // The first call always saves because savedId starts at -1. After that, a save happens on
        // a song change or a move of 2 s or more, e.g. 10 000 then 11 500 is skipped and 12 000 is
        // saved.
        if (id != savedId || Math.abs(position - savedPosition) >= 2000) {
            savedId = id;
            savedPosition = position;
            MusicPreferences.getInstance().setMusicProgress(id, position);
        }
    }

    /** The player left the song after playing it for playTime ms. */
    public void update(Music music, int playTime) {
        final int id = music.getId();
        // Unknown duration (0 or less) needs 30 s. A 40 s song needs 20 s and a 3 min song needs
        // 30 s. An id of -1 never counts.
        if (id != -1 && playTime >= (music.getDuration() > 0 ? Math.min(MIN_PLAY_TIME, music.getDuration() / 2) : MIN_PLAY_TIME)) {
            BackgroundExecutor.execute(() -> MusicManager.getInstance().recordPlay(id));
        }
    }
}
