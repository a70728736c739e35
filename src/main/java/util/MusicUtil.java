package util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Null-safe comparisons and small text helpers.
 */
public abstract class MusicUtil {

    /**
     * True when both are null or a.equals(b); used for songs, sets, themes, play modes, paths and
     * tags alike, each through its own equals.
     */
    public static boolean isEqual(Object a, Object b) {
        // a == b covers two nulls and the same object; equals is only called on a non-null a.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isSame(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameMusic(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameSet(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameTheme(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Whitespace-only text counts as blank.
     */
    public static boolean isBlank(CharSequence text) {
        // trim strips only characters up to the space, so a non-breaking space still counts as
        // text.
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * The length, with null counted as 0.
     */
    public static int textLength(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Lower-cases the first letter so a built-in set name reads inside a sentence, for example
     * "Recent play" after "Clear" gives "recent play".
     */
    public static String formatName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Only the first character changes, and the case mapping follows the device locale's
        // rules.
        return name.substring(0, 1).toLowerCase(Locale.getDefault()) + name.substring(1);
    }

    /**
     * Parses the trimmed text; null or a non-number gives def.
     */
    public static int parseInt(String text, int def) {
        try {
            // trim on null throws, and the catch turns that into def like any non-number; " 42 "
            // gives 42.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
