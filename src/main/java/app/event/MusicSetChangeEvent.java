package app.event;

import com.prisario.music.entity.MusicSet;

/**
 * A music set was changed (renamed); holds the set before and after the change.
 */
public class MusicSetChangeEvent {
    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetChangeEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }

    /**
     * The set as it is now.
     */
    public MusicSet getMusicSet() {
        // Same as getNewSet. For a rename it holds the new name with the old id and count.
        return newSet;
    }
}
