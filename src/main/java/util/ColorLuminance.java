package util;

/**
 * Tells light colours from dark ones; the same rule as LuminanceUtil.
 */
public class ColorLuminance {

    public static boolean isLight(int color) {
        // Forwards, so a change to LuminanceUtil changes this too.
        return LuminanceUtil.isLightColor(color);
    }
}
