package common;

import android.os.Environment;

/**
 * Folders the app writes to on shared storage.
 */
public class AppPaths {
    /** The clip folder relative to the shared storage root, as the media store names it. */
    public static final String CLIP_RELATIVE_PATH = Environment.DIRECTORY_MUSIC + "/AudioClips/";

    /** The folder of audio clips, ending with "/". */
    public static String getClipDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CLIP_RELATIVE_PATH;
    }
}
