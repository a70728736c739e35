package playlist;

import android.content.Context;

import com.eliferun.music.R;

/**
 * The track limit of the automatic playlists as the settings show it (see PlaylistLimit).
 */
public class TrackLimit {

    /**
     * The limit changed.
     */
    public static class ChangedEvent {
    }

    /**
     * The settings summary, with the current track limit filled into its format string.
     */
    public static String getSummary(Context context) {
        return context.getString(R.string.track_limit_summary, PlaylistLimit.getLimit());
    }
}
