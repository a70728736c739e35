package app.event;

/**
 * The "swipe to change songs" setting changed.
 */
public class SlidingChangedEvent {
    /**
     * The setting's new value; true means swiping changes songs.
     */
    private final boolean slidingEnabled;

    public SlidingChangedEvent(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }
}
