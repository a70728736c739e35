package app.lyric;

/**
 * Reads the time stamp (milliseconds) written after a marker, as in "NONE1700000000000".
 */
public abstract class TimeParser {

    /**
     * The number that starts at index start, or -1 when there is none.
     */
    public static long parseTime(String s, int start) {
        try {
            // For "NONE1700000000000" with start 4 this gives 1700000000000; spaces around the
            // number are trimmed.
            return Long.parseLong(s.substring(start).trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
