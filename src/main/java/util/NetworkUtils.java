package util;

import android.os.SystemClock;

/**
 * A guard against repeated taps: a click or action is allowed only when the last allowed one was
 * at least {@link #MIN_INTERVAL} ms ago. Every check here is that guard; none needs a network.
 */
public class NetworkUtils {
    private static final long MIN_INTERVAL = 500;
    /**
     * Starting one interval back lets the very first call pass even when uptime is still near 0.
     */
    private static long lastAllowed = -MIN_INTERVAL;

    /**
     * synchronized so two taps racing on different threads cannot both pass. A refused call leaves
     * lastAllowed as it was, so tapping passes again 500 ms after the last allowed tap.
     */
    public static synchronized boolean isClickAllowed() {
        // Uptime is unaffected by wall-clock changes, so setting the clock cannot block or unblock
        // taps.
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

    public static boolean isNetworkAvailable() {
        return isClickAllowed();
    }

    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }
}
