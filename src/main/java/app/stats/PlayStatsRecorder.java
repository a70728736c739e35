package app.stats;

import app.core.MusicPreferences;
import data.MusicManager;

/**
 * Records what the user does with the library: the plays of each track (for recent plays and most
 * played) and the order given to a set by hand.
 */
public final class PlayStatsRecorder {

    private PlayStatsRecorder() {
    }

    /**
     * The user reordered the tracks of a set by dragging: from now on the set lists them in that
     * stored order ("sort" style) instead of sorting them.
     */
    public static void record(int setId) {
        MusicPreferences.getInstance().setSortStyle(setId, "sort");
        MusicPreferences.getInstance().setSortReverse(setId, false, false);
    }

    /** A track was played: counts the play and makes it the latest played. */
    public static void recordPlay(int musicId) {
        MusicManager.getInstance().recordPlay(musicId);
    }
}
