package effect;

import android.media.audiofx.Equalizer;

import app.core.MusicPreferences;

/**
 * The equalizer of the player's audio session. Band levels are kept as ten levels in millibels
 * (31 Hz to 16 kHz); each band of the device's equalizer takes the level of the nearest of them.
 * Replay gain, when on, shifts every band by the preamp in dB: the tracks carry no parsed gain
 * tag here, so the preamp for tracks without a tag is the one applied.
 */
public class AudioEqualizer {
    private static final int[] FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /** Band mode 0 shows five bands, 1 shows all ten. */
    public static class Config {
        private int bandMode;

        public int getBandMode() {
            return bandMode;
        }
    }

    private final Config config = new Config();
    private Equalizer equalizer;
    /**
     * Millibels, indexed like FREQUENCIES.
     */
    private int[] levels = new int[10];
    private boolean enabled;
    private float preampWithTag;
    private float preampWithoutTag;
    private int replayGainMode;

    public AudioEqualizer() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        config.bandMode = preferences.getInt("equalizer_band_mode", 0);
        preampWithTag = preferences.getFloat("preamp_with_tag", 0f);
        preampWithoutTag = preferences.getFloat("preamp_without_tag", 0f);
        replayGainMode = preferences.getInt("replay_gain_mode", 0);
    }

    void attach(int audioSession) {
        // Releases the previous equalizer before binding to a new session.
        release();
        try {
            // Priority 0.
            equalizer = new Equalizer(0, audioSession);
        } catch (RuntimeException e) {
            // the device offers no equalizer for this session
            equalizer = null;
        }
        // With no equalizer this does nothing.
        apply();
    }

    void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    public Config getConfig() {
        return config;
    }

    public void toggleBandMode() {
        config.bandMode = config.bandMode == 1 ? 0 : 1;
        MusicPreferences.getInstance().putInt("equalizer_band_mode", config.bandMode);
    }

    void setBands(boolean enabled, int[] levels) {
        this.enabled = enabled;
        // Kept as given, not copied; it must hold ten entries, one for each FREQUENCIES index.
        this.levels = levels;
        apply();
    }

    /** Returns true when the value changed (the caller stores it). */
    public boolean setPreampWithTag(float preamp) {
        if (preampWithTag == preamp) return false;
        preampWithTag = preamp;
        apply();
        return true;
    }

    public boolean setPreampWithoutTag(float preamp) {
        if (preampWithoutTag == preamp) return false;
        preampWithoutTag = preamp;
        apply();
        return true;
    }

    /** 0 off; any other mode applies the preamp. */
    public boolean setReplayGainMode(int mode) {
        if (replayGainMode == mode) return false;
        replayGainMode = mode;
        apply();
        return true;
    }

    private int nearestBand(int milliHertz) {
        // Distance is measured on a log scale: a 3000 Hz band is ln(4/3)=0.29 from 4000 and
        // ln(1.5)=0.41 from 2000, so it takes the 4000 Hz level. On a tie the lower band wins.
        double frequency = Math.log(milliHertz / 1000.0);
        int nearest = 0;
        for (int i = 1; i < FREQUENCIES.length; i++) {
            if (Math.abs(Math.log(FREQUENCIES[i]) - frequency) < Math.abs(Math.log(FREQUENCIES[nearest]) - frequency)) {
                nearest = i;
            }
        }
        return nearest;
    }

    public void apply() {
        if (equalizer == null) return;
        // dB to millibels: a preamp of 3.5 dB becomes 350.
        int gain = replayGainMode != 0 ? Math.round(preampWithoutTag * 100) : 0;
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            // When disabled, every band is set to the gain alone.
            int level = (enabled ? levels[nearestBand(equalizer.getCenterFreq(band))] : 0) + gain;
            // Clamped to the device range before the cast to short.
            equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
        }
        // A nonzero gain keeps the effect on even when the bands are off.
        equalizer.setEnabled(enabled || gain != 0);
    }
}
