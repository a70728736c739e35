package event;

/**
 * The music list changed (for example the queue order); type tells what kind of change.
 */
public class MusicChangedEvent {
    /**
     * Public and final, read directly; there is no getter.
     */
    public final int type;

    public MusicChangedEvent(int type) {
        this.type = type;
    }
}
