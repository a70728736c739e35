package x4;

import com.bumptech.glide.Glide;

import util.AppContext;

/**
 * The pictures Glide keeps in memory; the theme screens drop them when they close, as their
 * thumbnails are large and seldom shown again.
 */
public class ImageCache {

    /**
     * Main thread only.
     */
    public static void clear() {
        // Glide's clearMemory must run on the main thread.
        Glide.get(AppContext.getInstance().getApplication()).clearMemory();
    }
}
