/*
 * Every post goes to one Handler bound to the main looper, so runnables run on the main thread in
 * posting order, whichever thread posts them.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main looper; one shared instance.
 */
public class MainThread {
    private static final MainThread INSTANCE = new MainThread();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThread get() {
        return INSTANCE;
    }

    public static MainThread getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void remove(Runnable runnable) {
        // Removes only pending posts of that same Runnable instance; one already running is not
        // stopped.
        handler.removeCallbacks(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        remove(runnable);
    }
}
