package action;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * What a CommonDialog acts on: one song, a list of songs and/or a set. Setters return the binding
 * so they can be chained.
 */
public class DialogBinding {
    private Music music;
    /**
     * When this list is set, even empty, DialogController.musics() returns it instead of the
     * single track.
     */
    private List musicList;
    private MusicSet musicSet;

    public DialogBinding setMusic(Music music) {
        this.music = music;
        return this;
    }

    /**
     * The set/with pairs are aliases that write the same field, so whichever call comes last wins.
     */
    public DialogBinding withMusic(Music music) {
        return setMusic(music);
    }

    public DialogBinding setMusicList(List musicList) {
        this.musicList = musicList;
        return this;
    }

    public DialogBinding setMusics(List musics) {
        return setMusicList(musics);
    }

    public DialogBinding setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public DialogBinding withMusicSet(MusicSet musicSet) {
        return setMusicSet(musicSet);
    }

    /**
     * The set the songs belong to, for example the playlist they are removed from.
     */
    public DialogBinding setItem(MusicSet musicSet) {
        return setMusicSet(musicSet);
    }

    public Music getMusic() {
        return music;
    }

    public List getMusicList() {
        return musicList;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
