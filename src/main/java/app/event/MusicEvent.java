package app.event;

import com.prisario.music.entity.Music;

/**
 * The data of a track changed (for example its duration once the player knows it); the player
 * screen refreshes the track it shows when it is the same one.
 */
public class MusicEvent {
    private final Music music;

    /**
     * Receivers compare this track with the one they show before refreshing.
     */
    public MusicEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
