package app.audio;

import app.core.MusicPreferences;

/**
 * Whether a high-quality badge is shown for lossless and high bit rate tracks.
 */
public class QualityLogoManager {

    public static void setEnabled(boolean enabled) {
        // Only stores the choice; whoever reads this key decides whether the badge shows.
        MusicPreferences.getInstance().putBoolean("preference_quality_logo", enabled);
    }
}
