package com.lb.library;

/**
 * Text checks.
 */
public class StringUtil {

    /**
     * True for null or no characters.
     */
    public static boolean isEmpty(CharSequence text) {
        // Whitespace counts, so " " is not empty.
        return text == null || text.length() == 0;
    }
}
