package app.image;

import com.eliferun.music.R;

import util.MusicPathUtil;

/**
 * How ImageLoader shows a picture: the default drawable used while loading and when there is no
 * picture, rounded corners or a circle crop, and, for options made for a given picture, what to
 * load.
 */
public class ImageOptions {
    public final int defaultRes;
    /**
     * Corner radius in dp; 0 or less keeps square corners.
     */
    public final int cornerDp;
    public final boolean circle;
    /**
     * What ImageLoader.load(view, options) loads (a path), or null for the default drawable.
     */
    public final Object source;

    public ImageOptions(int defaultRes, int cornerDp, boolean circle, Object source) {
        this.defaultRes = defaultRes;
        this.cornerDp = cornerDp;
        this.circle = circle;
        this.source = source;
    }

    /**
     * Song artwork options with cornerDp rounded corners, or a circle.
     */
    public static ImageOptions create(int cornerDp, boolean circle) {
        // No source is set, so only the song drawable shows until a picture is given at load time.
        return new ImageOptions(R.drawable.vector_default_music, cornerDp, circle, null);
    }

    public static ImageOptions createOptions(int cornerDp, boolean circle) {
        return create(cornerDp, circle);
    }

    public static ImageOptions forMusic() {
        // Square corners and no circle crop.
        return create(0, false);
    }

    /**
     * A set's cover picture at coverPath, the album drawable when there is none.
     */
    public static ImageOptions forMusicSet(String coverPath) {
        // coverPath may be null; then only album_default shows.
        return new ImageOptions(R.drawable.album_default, 0, false, coverPath);
    }

    /**
     * Just the default folder icon.
     */
    public static ImageOptions defaultIcon() {
        return new ImageOptions(getDefaultFolderCover(), 0, false, null);
    }

    public static int getDefaultFolderCover() {
        return R.drawable.folder_cover;
    }

    public static int getDefaultIcon(boolean folder) {
        // Folders get the folder cover, anything else the generic file icon.
        return folder ? getDefaultFolderCover() : R.drawable.ic_file_default;
    }

    /**
     * The folder drawable for a MusicPathUtil path type: internal storage or removable storage.
     */
    public static int getFolderCover(int pathType) {
        // Any type other than PATH_INTERNAL gets the removable storage cover.
        return pathType == MusicPathUtil.PATH_INTERNAL ? R.drawable.folder_cover : R.drawable.folder_cover_sdcard;
    }

    public static int getFolderImageRes(String folderPath) {
        return getFolderCover(MusicPathUtil.getPathType(folderPath));
    }

    /**
     * The default picture of a set: its own for favourites (1), recently played (-2), recently
     * added (-3) and most played (-11); else the album drawable in a grid and the song drawable in
     * a list.
     */
    public static int getSetImageRes(int setId, boolean grid) {
        switch (setId) {
            case 1:
                return R.drawable.bg_favorite;
            case -2:
                return R.drawable.bg_recent_play;
            case -3:
                return R.drawable.bg_recent_add;
            case -11:
                return R.drawable.bg_most_play;
            default:
                // Any other id uses the generic drawable, chosen only by grid or list.
                return grid ? R.drawable.album_default : R.drawable.vector_default_music;
        }
    }

    /**
     * coverMode 1 is the grid view, any other value the list.
     */
    public static int getMusicSetCover(int setId, int coverMode) {
        // Example: set -2 gives bg_recent_play whatever the mode. coverMode matters only for ids
        // without a picture of their own.
        return getSetImageRes(setId, coverMode == 1);
    }
}
