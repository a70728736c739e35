package cache;

import x4.ImageCache;

/**
 * The in-memory picture cache, under the name the skin dialog uses.
 */
public class MemoryCache {

    /**
     * Forwards to ImageCache.clear; nothing else is cleared here.
     */
    public static void clear() {
        ImageCache.clear();
    }
}
