/*
 * A search keyword is matched against the track's title and its artist, and the artist is also the
 * row's second line.
 */
package app.entry;

import com.prisario.music.entity.Music;

/** A track row. */
public class MusicEntry extends MusicItem<Music> {

    public MusicEntry(Music music) {
        super(music);
    }

    public Music getMusic() {
        return data;
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    @Override
    public String getDescription() {
        return data.getArtist();
    }

    @Override
    protected String getTitle() {
        return data.getTitle();
    }
}
