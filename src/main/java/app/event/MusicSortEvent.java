package app.event;

/**
 * The sort order of a music list changed.
 */
public class MusicSortEvent {
    /**
     * The new sort type, passed through unchanged.
     */
    private final int type;

    public MusicSortEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
