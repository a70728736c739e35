package app.util;

/**
 * Tests, and may change, an item; true when the item passes (or was changed).
 */
public interface Filter {
    /**
     * The item is typed Object, so an implementation checks its type itself.
     */
    boolean accept(Object item);
}
