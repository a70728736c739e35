package playlist;

import app.audio.AudioController;
import app.core.MusicPreferences;

/**
 * How many tracks the automatic playlists (recently played, recently added, most played) list:
 * one of the preset counts by its index in the limit dialog, or at index 7 a count the user
 * typed. Index 4, 100 tracks, is the default.
 */
public class PlaylistLimit {
    /** The preset counts of the dialog's rows 0 to 6. */
    private static final int[] PRESETS = {20, 30, 50, 80, 100, 200, 500};
    private static final int CUSTOM_INDEX = 7;
    private static final int DEFAULT_INDEX = 4;
    private static final String KEY_INDEX = "playlist_limit_index";
    private static final String KEY_COUNT = "playlist_limit_count";

    public static int getLimitIndex() {
        return MusicPreferences.getInstance().getInt(KEY_INDEX, DEFAULT_INDEX);
    }

    /**
     * The count typed for the custom row, 0 when none was.
     */
    public static int getLimitCount() {
        return MusicPreferences.getInstance().getInt(KEY_COUNT, 0);
    }

    /**
     * Stores the chosen row; a count above 0 is kept as the custom count, -1 leaves the earlier
     * one. The settings and the lists are told.
     */
    public static void setLimit(int index, int count) {
        // The row and count are written before the event and the playlist notice go out.
        MusicPreferences.getInstance().putInt(KEY_INDEX, index);
        if (count > 0) {
            MusicPreferences.getInstance().putInt(KEY_COUNT, count);
        }
        AudioController.getInstance().dispatchEvent(new TrackLimit.ChangedEvent());
        AudioController.getInstance().notifyPlayListChanged();
    }

    /**
     * The number of tracks the chosen row stands for.
     */
    public static int getLimit() {
        int index = getLimitIndex();
        // A custom row with no stored count falls through. Index 7 is past the presets, so it
        // gives PRESETS[4] = 100.
        if (index == CUSTOM_INDEX && getLimitCount() > 0) {
            return getLimitCount();
        }
        // Index 2 gives 50. A stored index below 0 or above 6 gives the default 100.
        return PRESETS[index >= 0 && index < PRESETS.length ? index : DEFAULT_INDEX];
    }
}
