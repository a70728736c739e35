package app.event;

/**
 * The library data changed by a setting; enabled is the new value of that setting.
 */
public class MusicDataChangeEvent {
    /**
     * Only the new value travels; the event does not say which setting changed.
     */
    public final boolean enabled;

    public MusicDataChangeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
