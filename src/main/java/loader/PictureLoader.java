package loader;

import android.widget.ImageView;

import image.ImageLoader;

/**
 * Shows a theme picture given by path, defaultRes while it loads or when it can't be read.
 */
public class PictureLoader {

    public static void load(ImageView view, String path, int defaultRes) {
        ImageLoader.load(view, path, defaultRes);
    }
}
