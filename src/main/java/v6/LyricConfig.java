package v6;

import android.view.Gravity;

import prefs.BasePreferences;

/**
 * Settings of the status bar lyric, kept in their own preferences. Position, width, font size
 * and alpha are fractions 0..1 of their range; content 0 shows the lyric line, 1 the song title.
 */
public class LyricConfig extends BasePreferences {
    /**
     * The keys reset clears; enabled, show_paused, clickable, gravity and content are not here, so
     * reset keeps them.
     */
    private static final String[] KEYS = {"x", "y", "width", "font_size", "alpha", "color"};

    public LyricConfig() {
        super("status_bar_lyric");
    }

    public boolean isEnabled() {
        return getBoolean("enabled", false);
    }

    public boolean isOpen() {
        return isEnabled();
    }

    public boolean isShowPaused() {
        return getBoolean("show_paused", false);
    }

    public boolean isClickable() {
        return getBoolean("clickable", false);
    }

    public int getGravity() {
        // Default: start-aligned and vertically centred.
        return getInt("gravity", Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public int getContent() {
        // 0 shows the lyric line, 1 the song title.
        return getInt("content", 0);
    }

    public float getX() {
        return getFloat("x", 0f);
    }

    public float getY() {
        return getFloat("y", 0f);
    }

    public float getWidth() {
        // Default is half the range.
        return getFloat("width", 0.5f);
    }

    public float getFontSize() {
        return getFloat("font_size", 0.4f);
    }

    public float getAlpha() {
        return getFloat("alpha", 1f);
    }

    public int getColor() {
        // ARGB; opaque white by default.
        return getInt("color", 0xFFFFFFFF);
    }

    /** The sliders and the colour back to their defaults; the switches, alignment and content stay. */
    public void reset() {
        removeKeys(KEYS);
    }
}
