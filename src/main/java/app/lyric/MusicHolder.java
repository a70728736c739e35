/*
 * Holds one Music reference, set at construction and never replaced, returned by getMusic.
 */
package app.lyric;

import com.prisario.music.entity.Music;

/**
 * Holder类，持有Music对象引用
 */
public class MusicHolder {

    private final Music music;

    public MusicHolder(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
