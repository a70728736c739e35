package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text formatting helpers.
 */
public abstract class StringUtils {

    /**
     * Formats a time in milliseconds; a null pattern uses "yyyy-MM-dd HH:mm".
     */
    public static String formatDate(long time, String pattern) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; default locale and
        // time zone.
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm" : pattern, Locale.getDefault())
                .format(new Date(time));
    }
}
