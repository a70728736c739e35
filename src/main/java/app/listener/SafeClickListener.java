package app.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within 500 ms of the one before.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    /**
     * Starting 500 below zero lets the first click through, since elapsedRealtime() is never
     * negative.
     */
    private long lastClickTime = -500;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Only an accepted click moves the window, so a burst of fast taps fires once and not
        // again until 500 ms after it.
        if (now - lastClickTime >= 500) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View v);
}
