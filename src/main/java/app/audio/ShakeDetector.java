package app.audio;

import app.core.MusicPreferences;

/**
 * The shake sensitivity of "shake to change songs". The detector that listens to the
 * accelerometer is ShakeController, which reads the stored level at every shake; a level set here
 * is stored, so the next shake already uses it.
 */
public class ShakeDetector {
    private static final ShakeDetector INSTANCE = new ShakeDetector();

    public static ShakeDetector getInstance() {
        return INSTANCE;
    }

    /** The level from 0 (a hard shake) to 1 (a light one). */
    public void setShakeLevel(float level) {
        // Clamped, so 1.4 is stored as 1 and -0.2 as 0, keeping the threshold between 10 and 25.
        MusicPreferences.getInstance().setShakeLevel(Math.max(0f, Math.min(1f, level)));
    }
}
