package e7;

import java.util.ArrayList;
import java.util.List;

/**
 * How the queue advances: type 0 repeats the whole list, type 1 repeats one song; order 0 plays
 * the list as it stands, order 1 shuffles it. A shuffled mode also holds the play order (the
 * queue's songs in the order they will play), which the queue fills in.
 */
public class PlayMode {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_ONE = 1;

    private final int type;
    private final int order;
    /**
     * setMusicList keeps the given list itself, not a copy.
     */
    private List musicList = new ArrayList();

    private PlayMode(int type, int order) {
        this.type = type;
        this.order = order;
    }

    public static PlayMode of(int type, int order) {
        return new PlayMode(type, order);
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    /**
     * True while the songs play in shuffled order, that is while getMusicList is the play order.
     */
    public boolean isEnabled() {
        // Only order 1 counts as shuffled.
        return order == 1;
    }

    public List getMusicList() {
        return musicList;
    }

    public void setMusicList(List musicList) {
        this.musicList = musicList;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlayMode)) return false;
        // The play order is ignored: modes with the same type and order are equal.
        return type == ((PlayMode) o).type && order == ((PlayMode) o).order;
    }

    @Override
    public int hashCode() {
        // Unique for order 0 or 1: (0,0)=0, (0,1)=1, (1,0)=2, (1,1)=3.
        return type * 2 + order;
    }

    @Override
    public String toString() {
        return "PlayMode{type=" + type + ", order=" + order + "}";
    }
}
