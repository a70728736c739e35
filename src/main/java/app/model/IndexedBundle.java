package app.model;

/**
 * A fixed number of numbered slots, for handing several results of one background load to the
 * main thread.
 */
public class IndexedBundle {
    private final Object[] values;

    public IndexedBundle(int size) {
        // The size is fixed; an index outside 0 to size - 1 throws.
        values = new Object[size];
    }

    public void put(int index, Object value) {
        values[index] = value;
    }

    /**
     * The value of the slot, or null when nothing was put there.
     */
    public Object get(int index) {
        // A slot set to null reads the same as one never set.
        return values[index];
    }
}
