package util;

import android.os.SystemClock;

import com.lb.library.NetworkUtil;

/**
 * Network checks for the app context, and a guard against repeated taps: a click or action is
 * allowed only when the last allowed one was at least {@link #MIN_INTERVAL} ms ago.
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

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(AppContext.getInstance().getContext());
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
