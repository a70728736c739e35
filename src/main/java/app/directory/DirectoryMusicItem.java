package app.directory;

import com.prisario.music.entity.Music;

import util.MusicPathUtil;

/**
 * A track row of the music directory; it shows the file's name.
 */
public class DirectoryMusicItem extends DirectoryItem {
    private final Music music;

    public DirectoryMusicItem(Music music) {
        this.music = music;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Returns the file name taken from the track's path, not its title.
     */
    public String getName() {
        return MusicPathUtil.getFileName(music.getPath());
    }
}
