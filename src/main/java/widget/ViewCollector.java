package widget;

/**
 * A parent view that keeps a list of views registered with it.
 */
public interface ViewCollector {
    /**
     * Adds the entry to this parent's list.
     */
    void register(ViewEntry entry);
}
