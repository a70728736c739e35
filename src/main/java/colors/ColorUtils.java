package colors;

import app.core.MusicPreferences;

/**
 * Colors of the home screen widgets. Each widget kind has a style the user picks: 0 dark
 * (translucent black with white text), 1 light (white with dark text).
 */
public class ColorUtils {
    public static class ColorScheme {
        public final int textColor;
        public final int secondaryTextColor;
        public final int backgroundColor;

        ColorScheme(int textColor, int secondaryTextColor, int backgroundColor) {
            this.textColor = textColor;
            this.secondaryTextColor = secondaryTextColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /** The style chosen for a widget kind, 0 (dark) unless set. */
    public static int getStyle(int widgetType) {
        // One key per widget kind, such as widget_style_2.
        return MusicPreferences.getInstance().getInt("widget_style_" + widgetType, 0);
    }

    /**
     * Any style other than 1 gives the dark scheme.
     */
    public static ColorScheme getColorScheme(int widgetType, int style) {
        if (style == 1) {
            // Alphas: text 0xDE about 87%, secondary 0x8A about 54%, background 0xE6 about 90%.
            return new ColorScheme(0xDE000000, 0x8A000000, 0xE6FFFFFF);
        }
        // Alphas: secondary text 0xB3 about 70%, background 0x99 about 60%.
        return new ColorScheme(0xFFFFFFFF, 0xB3FFFFFF, 0x99000000);
    }
}
