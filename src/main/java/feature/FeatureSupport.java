package feature;

/**
 * Optional features of this build. Feature 1, the ten-band equalizer, is always there: the
 * equalizer keeps ten levels and maps them onto the device's own bands.
 */
public class FeatureSupport {
    public static final int TEN_BAND_EQUALIZER = 1;

    /**
     * True only for TEN_BAND_EQUALIZER; every other id is unsupported.
     */
    public static boolean isSupported(int feature) {
        return feature == TEN_BAND_EQUALIZER;
    }
}
