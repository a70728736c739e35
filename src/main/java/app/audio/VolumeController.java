package app.audio;

import java.util.Locale;

/**
 * Maps playback speed and pitch to and from the 0..1 levels of the tempo bars, where 0.5 is
 * normal. Speed runs from 0.5x at level 0 through 1x at 0.5 to 2x at level 1 (the presets 0, 0.5,
 * 0.75 and 1 are 0.5x, 1x, 1.5x and 2x); pitch spans an octave down to an octave up, 24
 * semitone steps.
 */
public final class VolumeController {
    private VolumeController() {
    }

    public static float toSpeed(float level) {
        // Two linear halves: level 0.25 gives 0.75x, level 0.75 gives 1.5x.
        return level <= 0.5f ? 0.5f + level : 1.0f + (level - 0.5f) * 2.0f;
    }

    public static float toSpeedLevel(float speed) {
        // Inverse of toSpeed: 1.5x gives 0.75. Speeds outside 0.5x..2x give levels outside 0..1.
        return speed <= 1.0f ? speed - 0.5f : 0.5f + (speed - 1.0f) / 2.0f;
    }

    public static float toPitch(float level) {
        // 2^(2·level−1): level 0 gives 0.5, 0.5 gives 1, 1 gives 2.
        return (float) Math.pow(2.0, level * 2.0 - 1.0);
    }

    public static float toPitchLevel(float pitch) {
        // Inverse of toPitch through log2: pitch 2 gives 1, pitch 0.5 gives 0.
        return (float) ((Math.log(pitch) / Math.log(2.0) + 1.0) / 2.0);
    }

    /** The speed of a level, e.g. "1.50". */
    public static String formatSpeed(float level) {
        // Locale.US keeps the decimal point a dot in every language.
        return String.format(Locale.US, "%.2f", toSpeed(level));
    }

    /** The pitch of a level in semitones, e.g. "+3", "0", "-12". */
    public static String formatPitch(float level) {
        // Level 0.625 gives round(15) − 12 = +3; level 0.5 gives 0.
        int semitones = Math.round(level * 24.0f) - 12;
        return semitones > 0 ? "+" + semitones : String.valueOf(semitones);
    }

    /** The current speed and pitch, both marked as changed. */
    public static StereoBalanceEvent getCurrent() {
        AudioController controller = AudioController.getInstance();
        // The event carries levels (0..1), not the raw speed and pitch.
        return new StereoBalanceEvent(toSpeedLevel(controller.getSpeed()), toPitchLevel(controller.getPitch()),
                StereoBalanceEvent.SPEED | StereoBalanceEvent.PITCH);
    }

    public static StereoBalanceEvent getTempoEvent() {
        return getCurrent();
    }

    /**
     * Sent when speed or pitch changes: both levels, and which of them changed (SPEED, PITCH).
     */
    public static class StereoBalanceEvent {
        public static final int SPEED = 1;
        public static final int PITCH = 2;

        private final float speed;
        private final float pitch;
        private final int changed;

        public StereoBalanceEvent(float speed, float pitch, int changed) {
            this.speed = speed;
            this.pitch = pitch;
            this.changed = changed;
        }

        public float getSpeed() {
            return speed;
        }

        public float getPitch() {
            return pitch;
        }

        public float getSpeedProgress() {
            return speed;
        }

        public float getPitchProgress() {
            return pitch;
        }

        public boolean isSpeedChanged() {
            return (changed & SPEED) != 0;
        }

        public boolean isPitchChanged() {
            return (changed & PITCH) != 0;
        }
    }
}
