package loader;

import r6.LyricQueue;

/**
 * The lyric loader under the name the editor uses; it is the one LyricQueue.
 */
public abstract class LyricTaskManager {

    public static LyricQueue getInstance() {
        return LyricQueue.getInstance();
    }
}
