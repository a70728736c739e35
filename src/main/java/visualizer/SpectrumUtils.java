package visualizer;

/**
 * Helpers for the spectrum levels of the renderers.
 */
public final class SpectrumUtils {
    private SpectrumUtils() {
    }

    /**
     * Smooths the levels in place: each becomes the mean of itself and its neighbours up to
     * radius places away (fewer at the ends).
     */
    public static void smooth(float[] levels, int radius) {
        // A copy to read from, so every mean uses unsmoothed neighbours, not ones already changed.
        float[] source = levels.clone();
        for (int i = 0; i < levels.length; i++) {
            int from = Math.max(0, i - radius);
            int to = Math.min(levels.length - 1, i + radius);
            float sum = 0;
            for (int j = from; j <= to; j++) {
                sum += source[j];
            }
            // Example: radius 1, levels {3, 6, 9}: index 0 averages two values to 4.5, index 1
            // three to 6.
            levels[i] = sum / (to - from + 1);
        }
    }
}
