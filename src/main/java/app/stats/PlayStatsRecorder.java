package app.stats;

import app.audio.AudioController;
import app.core.MusicPreferences;
import event.MusicEvent2;

/**
 * Records the order the user gave a set by hand.
 */
public final class PlayStatsRecorder {

    private PlayStatsRecorder() {
    }

    /**
     * The user reordered the tracks of a set by dragging: from now on the set lists them in that
     * stored order ("sort" style) instead of sorting them, and the screens showing it are told.
     */
    public static void record(int setId) {
        // Both preferences are written before the event, so screens reloading on it read the new
        // order.
        MusicPreferences.getInstance().setSortStyle(setId, "sort");
        // The stored order is shown as is, never reversed.
        MusicPreferences.getInstance().setSortReverse(setId, false, false);
        AudioController.getInstance().dispatchEvent(new MusicEvent2(setId));
    }
}
