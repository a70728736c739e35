package adrequest;

import android.app.Activity;

/**
 * A full-screen ad to show over an activity; the callback runs after it, or at once when no ad is
 * shown.
 */
public class InterstitialAdRequest {
    private final Activity activity;
    /**
     * True unless set otherwise.
     */
    private boolean closeable = true;
    private Runnable callback;

    public InterstitialAdRequest(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Whether the user may leave before the ad is closed; AdMob's own close button decides the rest. */
    public InterstitialAdRequest setCloseable(boolean closeable) {
        this.closeable = closeable;
        return this;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public InterstitialAdRequest setCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    /** Whether this request may show an ad now. */
    public boolean isAllowed() {
        // The base request never limits; subclasses override this together with onShown.
        return true;
    }

    /** Called once the ad was shown. */
    public void onShown() {
    }

    /**
     * A missing callback is skipped. Each call runs the callback again.
     */
    public void runCallback() {
        if (callback != null) {
            callback.run();
        }
    }
}
