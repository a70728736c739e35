package util;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory store for handing objects (song lists, themes, requests, dialog bindings, scroll
 * positions) from one screen or dialog to the next, including across a recreation. Values are
 * kept as given, not copied or serialised, and live as long as the process.
 */
public abstract class PreferenceUtils {
    /**
     * HashMap is not thread-safe, so every access below locks this map.
     */
    private static final Map<String, Object> values = new HashMap<>();

    /**
     * Stores value under key, replacing any earlier value.
     */
    public static void put(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    /**
     * The value under key, or null; with remove set the value is taken out of the store.
     */
    public static Object get(String key, boolean remove) {
        synchronized (values) {
            // With remove set, a value is handed over once: a second call under the same key gets
            // null.
            return remove ? values.remove(key) : values.get(key);
        }
    }

    public static Object take(String key, boolean remove) {
        return get(key, remove);
    }

    public static void putData(String key, Object value) {
        put(key, value);
    }

    public static Object getData(String key, boolean remove) {
        return get(key, remove);
    }
}
