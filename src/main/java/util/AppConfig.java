package util;

import android.util.Log;

/**
 * Build switches and the app's logging helpers.
 */
public class AppConfig {
    /**
     * A compile-time constant, so the body of log is left out of the build while it is false.
     */
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;

    /**
     * Whether screens may draw a picture behind their content.
     */
    public static boolean backgroundSupported = true;

    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, Throwable throwable) {
        // Errors are logged even when DEBUG is false; a null message shows as "null".
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        logError(tag, throwable);
    }
}
