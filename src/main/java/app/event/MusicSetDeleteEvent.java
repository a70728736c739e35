package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A music set was deleted; screens showing it close.
 */
public class MusicSetDeleteEvent {
    private final MusicSet musicSet;

    /**
     * The deleted set, which receivers match against the set they show.
     */
    public MusicSetDeleteEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
