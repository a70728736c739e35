package common;

/**
 * Results that come back to an activity from a screen it started.
 */
public class ActivityResults {
    /** Gets the result once it is ready (a picked image's Uri, for example). */
    public interface ActivityResultListener {
        void onResult(Object result);
    }
}
