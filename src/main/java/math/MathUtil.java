package math;

/**
 * Linear interpolation between two bounds.
 */
public abstract class MathUtil {

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /**
     * Where value lies between from and to, as a fraction (0 at from, 1 at to).
     */
    public static float inverseLerp(float from, float to, float value) {
        return (value - from) / (to - from);
    }

    /**
     * Rounded to the nearest int; for example -15..15 at 0.5 gives 0.
     */
    public static int interpolate(int from, int to, float fraction) {
        return Math.round(lerp(from, to, fraction));
    }

    public static float toFraction(float min, float max, float value) {
        return inverseLerp(min, max, value);
    }

    public static float fromFraction(float min, float max, float fraction) {
        return lerp(min, max, fraction);
    }
}
