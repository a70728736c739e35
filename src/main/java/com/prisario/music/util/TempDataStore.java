package com.prisario.music.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands data too large for an Intent from one screen to the next, by key.
 */
public final class TempDataStore {
    /**
     * The static map lives as long as the process. A value stays until read with remove true, and
     * a second put under the same key replaces it.
     */
    private static final Map<String, Object> DATA = new HashMap<>();

    private TempDataStore() {
    }

    /**
     * Both methods lock on the class, so puts and gets from any thread do not interleave.
     */
    public static synchronized void put(String key, Object value) {
        DATA.put(key, value);
    }

    /** The value stored under key, or null; with remove the store forgets it. */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? DATA.remove(key) : DATA.get(key);
    }
}
