package text;

import util.MusicUtil;

/**
 * Number reading for the lyric parser: failures give -1 instead of an exception.
 */
public abstract class NumberParser {

    /**
     * The value of an ASCII digit, or -1 for any other char.
     */
    public static int digitValue(char c) {
        // For example '7' gives 7, while 'a' or '٣' gives -1.
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * Reads a decimal int, sign allowed, spaces around ignored; -1 when the text is no number.
     */
    public static int parseInt(String s) {
        // -1 is the fallback handed to MusicUtil.parseInt for text that is no number.
        return MusicUtil.parseInt(s, -1);
    }
}
