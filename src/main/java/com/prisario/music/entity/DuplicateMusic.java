package com.prisario.music.entity;

/**
 * A queue entry of a track. The queue may hold one track several times, so two entries are equal
 * only when they are the same object, while they show the data of the track they copy.
 */
public class DuplicateMusic extends Music {

    public DuplicateMusic(Music music) {
        super(music);
    }

    @Override
    public boolean equals(Object o) {
        // Compares identity rather than the id Music compares, so two entries of one track stay
        // apart in lists and sets.
        return this == o;
    }

    @Override
    public int hashCode() {
        // Matches identity equality.
        return System.identityHashCode(this);
    }
}
