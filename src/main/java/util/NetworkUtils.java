package util;

import android.os.SystemClock;

/**
 * Guard against repeated taps: a tap is allowed only when the last allowed tap was at least
 * {@link #MIN_INTERVAL} ms ago. The names are those the callers use; none of them takes a
 * Context, and every caller is a click handler.
 */
public class NetworkUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastAllowed = -MIN_INTERVAL;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.uptimeMillis();
        if (now - lastAllowed < MIN_INTERVAL) {
            return false;
        }
        lastAllowed = now;
        return true;
    }

    public static boolean isActionAllowed() {
        return isClickAllowed();
    }

    public static boolean isAvailable() {
        return isClickAllowed();
    }

    public static boolean isConnected() {
        return isClickAllowed();
    }

    public static boolean isNetworkAvailable() {
        return isClickAllowed();
    }

    public static boolean isNetworkConnected() {
        return isClickAllowed();
    }
}
