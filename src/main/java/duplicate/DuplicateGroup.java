package duplicate;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks whose files have the same content. The first track is the copy that is kept; sort() puts
 * the earliest added one first. In the finder's list one group is open at a time: opening a group
 * closes the one that was open.
 */
public class DuplicateGroup {
    /**
     * Static: one open group across all groups of the process.
     */
    private static DuplicateGroup openGroup;

    private final List<Music> musics = new ArrayList<>();
    private Object tag;
    private boolean expanded;

    public DuplicateGroup(Music first) {
        musics.add(first);
    }

    public void add(Music music) {
        musics.add(music);
    }

    public int size() {
        return musics.size();
    }

    public Music get(int index) {
        return musics.get(index);
    }

    public Music getChild(int index) {
        return get(index);
    }

    public int getChildCount() {
        return size();
    }

    public Music getFirst() {
        return get(0);
    }

    /**
     * The track the group row shows.
     */
    public Music getRepresentative() {
        return getFirst();
    }

    /**
     * Replaces all tracks. An empty list leaves the group empty, and getFirst then throws
     * IndexOutOfBoundsException.
     */
    public void setMusicList(List list) {
        musics.clear();
        musics.addAll(list);
    }

    public void sort() {
        // Earliest date first; tracks with equal dates keep their order, since Collections.sort is
        // stable.
        Collections.sort(musics, (a, b) -> Long.compare(a.getDate(), b.getDate()));
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        // Opening this group closes the previously open one.
        if (expanded && openGroup != null && openGroup != this) {
            openGroup.expanded = false;
        }
        if (expanded) {
            openGroup = this;
        } else if (openGroup == this) {
            openGroup = null;
        }
        this.expanded = expanded;
    }
}
