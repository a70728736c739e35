package image;

import android.content.Context;

import java.io.File;

import util.MusicPathUtil;

/**
 * Artwork file helpers.
 */
public class ImageUtil {

    /**
     * A new file for a cropped artwork, named by the time so each artwork keeps its own file:
     * under "cache/" when temporary, else under "artwork/" where the library keeps it.
     */
    public static File createCropFile(boolean temporary) {
        File file = new File(MusicPathUtil.getRootPath() + (temporary ? "cache/" : "artwork/")
                + "artwork_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        return file;
    }

    public static boolean isDestroyed(Context context) {
        return ImageLoader.isDestroyed(context);
    }
}
