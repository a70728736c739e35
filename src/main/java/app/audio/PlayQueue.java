package app.audio;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import e7.PlayMode;
import playmode.PlayModeUtil;

/**
 * The play queue: the songs, the index of the current one and the play mode. A shuffled mode
 * also keeps the play order (the same entries in shuffled order). Every change returns a Result
 * telling whether the current song and the list changed; the queue itself notifies nobody.
 * Songs count as the same song by Music.equals (their id); entries are told apart by identity.
 */
public class PlayQueue {

    /** Copies fields from source (a Music given by the caller) to target (a queue entry). */
    public interface Update {
        void update(Object target, Object source);
    }

    /** Runs against one entry and its index; answers true when it changed or matched the entry. */
    public interface Change {
        boolean apply(Object music, int index);
    }

    public static class Result {
        /** An invalid result: nothing could be done (for example the queue is empty). */
        public static final Result EMPTY = new Result(false, false, false);

        private final boolean valid;
        private final boolean musicChanged;
        private final boolean listChanged;

        private Result(boolean valid, boolean musicChanged, boolean listChanged) {
            this.valid = valid;
            this.musicChanged = musicChanged;
            this.listChanged = listChanged;
        }

        public static Result of(boolean musicChanged, boolean listChanged) {
            return new Result(true, musicChanged, listChanged);
        }

        public boolean isValid() {
            return valid;
        }

        public boolean isMusicChanged() {
            return musicChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }

        @Override
        public String toString() {
            return "Result{valid=" + valid + ", musicChanged=" + musicChanged + ", listChanged=" + listChanged + "}";
        }
    }

    private final PlayQueueStore store;
    private final List musicList = new ArrayList();
    /**
     * The index is -1 when nothing is current; otherwise every change keeps it inside the list.
     */
    private int index = -1;
    private PlayMode playMode;

    public PlayQueue(PlayQueueStore store) {
        this.store = store;
        this.playMode = PlayModeUtil.getSavedMode();
    }

    /**
     * A null-safe equals. Songs compare by id, so moving to another copy of the same song does not
     * count as a change.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * This goes by identity because equals would also match other copies of the same song.
     */
    private static int indexOfEntry(List list, Object entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == entry) return i;
        }
        return -1;
    }

    private List order() {
        return playMode.getMusicList();
    }

    /** The play order of a shuffled mode: the current entry first, the others shuffled after it. */
    private void rebuildOrder() {
        List order = new ArrayList();
        if (playMode.isEnabled()) {
            List rest = new ArrayList(musicList);
            Object current = getCurrent();
            if (current != null) {
                // The current song is an entry of rest, so it is found, and it is removed by
                // position so an equal copy elsewhere stays.
                rest.remove(indexOfEntry(rest, current));
                order.add(current);
            }
            Collections.shuffle(rest);
            order.addAll(rest);
        }
        // A mode that is not shuffled gets an empty order.
        playMode.setMusicList(order);
    }

    private Result changed(Object oldCurrent, boolean listChanged) {
        return Result.of(!same(oldCurrent, getCurrent()), listChanged);
    }

    public Object getCurrent() {
        return index >= 0 && index < musicList.size() ? musicList.get(index) : null;
    }

    public Object getActiveItem() {
        return getCurrent();
    }

    public int getCurrentIndex() {
        return index;
    }

    public List getMusicList() {
        return musicList;
    }

    public int size() {
        return musicList.size();
    }

    public int getMusicCount() {
        return size();
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode mode) {
        this.playMode = mode;
        rebuildOrder();
    }

    /** Writes the songs of the queue to the store. */
    public void save() {
        store.save(musicList);
    }

    /**
     * Replaces the songs; the index is kept inside the list. The song counts as changed only when
     * the new current song is another song than the old one.
     */
    public Result setMusicList(List list, int position) {
        Object old = getCurrent();
        // Replacing an empty list with an empty list is the only case that is not a list change.
        boolean listChanged = !musicList.isEmpty() || !list.isEmpty();
        musicList.clear();
        musicList.addAll(list);
        // The position is clamped to the list. For example, position 7 in 5 songs gives 4, and -2
        // gives 0.
        index = musicList.isEmpty() ? -1 : Math.max(0, Math.min(position, musicList.size() - 1));
        rebuildOrder();
        return changed(old, listChanged);
    }

    /** Replaces the songs and the mode; a shuffled mode starts at the first song of its order. */
    public Result setMusicListWithMode(List list, PlayMode mode) {
        Object old = getCurrent();
        playMode = mode;
        musicList.clear();
        musicList.addAll(list);
        // With no current song, rebuildOrder shuffles every song, and the first of that order
        // becomes current.
        index = -1;
        rebuildOrder();
        if (!musicList.isEmpty()) {
            index = mode.isEnabled() ? indexOfEntry(musicList, order().get(0)) : 0;
        }
        return changed(old, true);
    }

    public Result moveTo(int position) {
        if (position < 0 || position >= musicList.size()) return Result.EMPTY;
        Object old = getCurrent();
        index = position;
        return changed(old, false);
    }

    /** Makes the song current: the queued copy when it is queued, else it is queued after the current song. */
    public Result select(Music music) {
        // indexOf goes by equals, so a queued copy of the song is selected instead of queueing it
        // again.
        int i = musicList.indexOf(music);
        if (i >= 0) return moveTo(i);
        Object old = getCurrent();
        insert(Collections.singletonList(music), index + 1);
        // When the queue was empty, index + 1 is 0, and the song just inserted is found by
        // identity.
        index = indexOfEntry(musicList, music);
        return changed(old, true);
    }

    /**
     * The next song in play order. An automatic advance in repeat-one mode stays on the song; the
     * list wraps around at its end.
     */
    public Result next(boolean auto) {
        return step(1, auto);
    }

    public Result previous() {
        return step(-1, false);
    }

    private Result step(int delta, boolean auto) {
        if (musicList.isEmpty()) return Result.EMPTY;
        Object old = getCurrent();
        // Only an automatic advance stays in repeat-one; previous and a manual next still move.
        if (auto && playMode.getType() == PlayMode.TYPE_ONE && old != null) {
            return Result.of(false, false);
        }
        List order = playMode.isEnabled() ? order() : musicList;
        int size = order.size();
        // A current song missing from the order counts as position 0.
        int position = Math.max(0, indexOfEntry(order, old));
        // The double modulo keeps the result non-negative. For example, position 0, delta -1 and
        // size 5 give ((-1 % 5) + 5) % 5 = 4, the last song.
        Object next = order.get(((position + delta) % size + size) % size);
        index = indexOfEntry(musicList, next);
        return changed(old, false);
    }

    private void insert(List list, int position) {
        musicList.addAll(position, list);
        if (playMode.isEnabled()) {
            List order = order();
            // The songs go right after the current entry in play order, or at the start when the
            // order is empty.
            order.addAll(Math.max(0, indexOfEntry(order, getCurrent())) + (order.isEmpty() ? 0 : 1), list);
        }
    }

    /** Adds songs at the end; the first one becomes current when the queue was empty. */
    public Result appendAll(List list) {
        if (list.isEmpty()) return Result.of(false, false);
        Object old = getCurrent();
        musicList.addAll(list);
        // The new songs play after the rest; the order is not shuffled again.
        if (playMode.isEnabled()) order().addAll(list);
        // The first new song becomes current only when the queue was empty.
        if (index < 0) index = 0;
        return changed(old, true);
    }

    public Result append(Music music) {
        return appendAll(Collections.singletonList(music));
    }

    /** Queues songs right after the current one, in list and in play order. */
    public Result insertAllNext(List list) {
        if (list.isEmpty()) return Result.of(false, false);
        Object old = getCurrent();
        insert(list, index + 1);
        // With an empty queue, index + 1 is 0, so the songs go in at the start and the first
        // becomes current.
        if (index < 0) index = 0;
        return changed(old, true);
    }

    public Result insertNext(Music music) {
        return insertAllNext(Collections.singletonList(music));
    }

    /**
     * Removes the entries the filter matches. When the current entry goes, the entry that
     * followed it becomes current (the first one when it was the last).
     */
    public Result removeIf(Change filter) {
        Object old = getCurrent();
        List kept = new ArrayList();
        // An identity set, so only the matched entries leave the play order, not equal copies that
        // were kept.
        Set removed = Collections.newSetFromMap(new IdentityHashMap());
        int newIndex = -1;
        for (int i = 0; i < musicList.size(); i++) {
            Object music = musicList.get(i);
            // This counts the kept entries before the current one, which is where the entry after
            // it lands. For example, in A B C D with B current, removing B gives 1, which is C.
            if (i == index) newIndex = kept.size();
            if (filter.apply(music, i)) {
                removed.add(music);
            } else {
                kept.add(music);
            }
        }
        // When nothing matched, the list, the order and the index stay as they were.
        if (removed.isEmpty()) return Result.of(false, false);
        // A mode that is not shuffled has an empty order, so this loop does nothing.
        for (Iterator it = order().iterator(); it.hasNext(); ) {
            if (removed.contains(it.next())) it.remove();
        }
        musicList.clear();
        musicList.addAll(kept);
        if (musicList.isEmpty()) {
            index = -1;
        } else if (old != null && !removed.contains(old)) {
            index = indexOfEntry(musicList, old);
        } else {
            // When the removed current entry was the last, newIndex equals the size and wraps to
            // 0.
            index = newIndex < 0 || newIndex >= musicList.size() ? 0 : newIndex;
        }
        return changed(old, true);
    }

    public Result removeAt(int index) {
        if (index < 0 || index >= musicList.size()) return Result.EMPTY;
        // Here index is the parameter, not the field; it is captured by the filter.
        return removeIf((music, position) -> position == index);
    }

    public Result removeAll(List list) {
        // The HashSet goes by equals, so every queued copy of each given song is removed.
        Set set = new HashSet(list);
        return removeIf((music, position) -> set.contains(music));
    }

    /** Keeps only the songs that are in the given list. */
    public Result check(List list) {
        Set set = new HashSet(list);
        return removeIf((music, position) -> !set.contains(music));
    }

    public Result clear() {
        Object old = getCurrent();
        boolean hadSongs = !musicList.isEmpty();
        musicList.clear();
        order().clear();
        index = -1;
        return changed(old, hadSongs);
    }

    /**
     * Moves an entry by swapping it with another; the current entry stays current. Nothing is
     * reported, so a drag in progress is not reset by list refreshes.
     */
    public Result swap(int from, int to) {
        if (from < 0 || to < 0 || from >= musicList.size() || to >= musicList.size()) return Result.EMPTY;
        // Only list positions change; the play order is left as it was.
        Collections.swap(musicList, from, to);
        if (index == from) {
            index = to;
        } else if (index == to) {
            index = from;
        }
        return Result.of(false, false);
    }

    /** Runs the change on every entry; the song counts as changed when the current entry changed. */
    public Result update(Change change) {
        boolean currentChanged = false;
        for (int i = 0; i < musicList.size(); i++) {
            if (change.apply(musicList.get(i), i) && i == index) currentChanged = true;
        }
        return Result.of(currentChanged, false);
    }

    public Result updateMusic(Music music, Update update) {
        return updateMusics(Collections.singletonList(music), update);
    }

    /** Updates every entry of the given songs from the given Music of the same id. */
    public Result updateMusics(List list, Update update) {
        Map sources = new HashMap();
        for (Object music : list) {
            // The map is keyed by the song itself (by id), so a queue entry finds the caller's
            // Music. With repeated songs in list, the last one wins.
            sources.put(music, music);
        }
        return update((music, i) -> {
            Object source = sources.get(music);
            if (source == null) return false;
            update.update(music, source);
            return true;
        });
    }
}
