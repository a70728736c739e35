package gift;

/**
 * Options of the gift wall.
 */
public class GiftConfig {
    /**
     * Off unless setDebug(true) is called; the setter returns this for chaining.
     */
    private boolean debug;

    /** Debug builds log each load of the gift list. */
    public GiftConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }
}
