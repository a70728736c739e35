package util;

import androidx.core.graphics.ColorUtils;

/**
 * Tells light colours from dark ones, for the icon mode of the status bar.
 */
public class LuminanceUtil {

    /**
     * True when the colour is light enough to need dark content on it.
     */
    public static boolean isLightColor(int color) {
        // Luminance runs from 0 for black to 1 for white; above the midpoint counts as light.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
