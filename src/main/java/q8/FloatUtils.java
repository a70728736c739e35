package q8;

/**
 * Float comparison with a tolerance, for values made by division such as progress / max.
 */
public abstract class FloatUtils {
    private static final float EPSILON = 0.0001f;

    public static boolean isEqual(float a, float b) {
        // Absolute tolerance: 0.30000001 equals 0.3, but 0.00005 also equals 0.
        return Math.abs(a - b) < EPSILON;
    }
}
