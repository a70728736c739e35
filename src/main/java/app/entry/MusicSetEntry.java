package app.entry;

import com.prisario.music.entity.MusicSet;

/** A set row (a folder, album, artist or playlist). */
public class MusicSetEntry extends MusicItem<MusicSet> {

    public MusicSetEntry(MusicSet musicSet) {
        super(musicSet);
    }

    public MusicSet getMusicSet() {
        return data;
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    /** Folders show their path, other sets their artist. */
    @Override
    public String getDescription() {
        // A set with a path is a folder, and its path is both shown and searched.
        return data.getPath() != null ? data.getPath() : data.getArtist();
    }

    @Override
    protected String getTitle() {
        return data.getName();
    }
}
