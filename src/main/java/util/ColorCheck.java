package util;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Tells which picture colors are unfit as a theme color: see-through, near black, near white,
 * or too gray.
 */
public final class ColorCheck {

    private ColorCheck() {
    }

    public static boolean isExcluded(int color) {
        // Alpha below 0x80 is less than half opaque.
        if (Color.alpha(color) < 0x80) {
            return true;
        }
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // hsl[2] is lightness and hsl[1] saturation, each 0 to 1; pure red (L 0.5, S 1) passes.
        return hsl[2] < 0.15f || hsl[2] > 0.85f || hsl[1] < 0.2f;
    }
}
