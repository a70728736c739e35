package operation;

import com.prisario.music.entity.Music;

/**
 * A track as the data of an operation item.
 */
public class MusicListItem {
    /**
     * The track this item stands for; the delete task reads its path from here.
     */
    private final Music music;

    public MusicListItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
