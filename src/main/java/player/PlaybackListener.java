package player;

import com.prisario.music.entity.Music;

/**
 * What the MusicPlayer reports; calls may come from any thread.
 */
public interface PlaybackListener {
    /**
     * Sent only when the state really changes.
     */
    void onPlayStateChanged(boolean playing);

    /** Position and duration in ms, about twice a second while playing and after a seek. */
    void onPlayProgress(int position, int duration);

    /** The track ended, was stopped, or failed. */
    void onPlaybackCompleted(PlaybackResult result);

    /** The player is leaving this track (another one is loaded). */
    void onMusicUpdate(Music music);
}
