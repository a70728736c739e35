package util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * File and path helpers.
 */
public abstract class MusicPathUtil {
    /**
     * getPathType for a path on the primary (internal) storage.
     */
    public static final int PATH_INTERNAL = 0;
    /**
     * getPathType for any other path: SD card, USB storage.
     */
    public static final int PATH_EXTERNAL = 1;

    /**
     * The app's own folder on external storage, ending with "/"; the app's private files folder
     * when no external storage is mounted.
     */
    public static String getRootPath() {
        Context context = AppContext.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder then takes its place.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The trailing slash lets a file name be appended directly.
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Creates the file and its missing parent folders. With overwrite an existing file is
     * replaced by an empty one. Returns whether the file exists afterwards.
     */
    public static boolean createFile(String path, boolean overwrite) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders cannot be made, createNewFile below throws IOException and false is
        // returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (overwrite && file.exists()) {
                file.delete();
            }
            // An existing file counts as success, so without overwrite its content is kept.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            AppConfig.logError("MusicPathUtil", e);
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    /**
     * A null path does not exist.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /**
     * The last path segment, extension included: "/a/b/song.mp3" gives "song.mp3".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The file name without its extension: "/a/b/song.mp3" gives "song".
     */
    public static String getDisplayName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a hidden name like ".nomedia" whole instead of giving an empty name.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name, with its dot (".mp3") or without ("mp3"); "" when the name
     * has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A leading dot starts a hidden name, not an extension, so ".nomedia" has none.
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The folder holding the file: "/a/b/song.mp3" gives "/a/b".
     */
    public static String getParentPath(String path) {
        // Null when the path has no separator, as for "song.mp3".
        return new File(path).getParent();
    }

    public static String getParent(String path) {
        return getParentPath(path);
    }

    /**
     * The path with repeated and trailing separators removed, so equal locations compare equal;
     * null stays null.
     */
    public static String normalize(String path) {
        // For example "/a//b/" gives "/a/b".
        return path == null ? null : new File(path).getPath();
    }

    public static String getFolderPath(String path) {
        return normalize(path);
    }

    /**
     * PATH_INTERNAL for paths on the primary storage, else PATH_EXTERNAL.
     */
    public static int getPathType(String path) {
        String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A null path counts as external.
        return path != null && path.startsWith(internal) ? PATH_INTERNAL : PATH_EXTERNAL;
    }

    /**
     * The first cover picture found in the folder (cover or folder, .jpg or .png), or null.
     */
    public static String toCoverPath(String folderPath) {
        if (folderPath == null) {
            return null;
        }
        // The order sets precedence: cover before folder, and .jpg before .png.
        for (String name : new String[]{"cover.jpg", "folder.jpg", "cover.png", "folder.png"}) {
            File file = new File(folderPath, name);
            if (file.exists()) {
                return file.getPath();
            }
        }
        return null;
    }

    /**
     * The path itself when no file is there, else the first free name made from format with the
     * name and a counter from 1, keeping the extension: "/a/clip.mp3" with "%1$s(%2$d)" gives
     * "/a/clip(1).mp3".
     */
    public static String getUniquePath(String path, String format) {
        if (!exists(path)) {
            return path;
        }
        // For a bare name the parent is null, and new File(null, child) then yields a relative
        // path.
        String parent = getParentPath(path);
        String name = getDisplayName(path);
        String extension = getExtension(path, true);
        String candidate;
        int i = 1;
        do {
            // format gets the bare name as %1$s and the counter as %2$d; the counter climbs until
            // a name is free.
            candidate = new File(parent, String.format(format, name, i++) + extension).getPath();
        } while (exists(candidate));
        return candidate;
    }

    /**
     * Free bytes on the shared storage.
     */
    public static long getFreeMemory(Activity activity) {
        // Available, not free, bytes: space reserved for the system is left out.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /**
     * Total bytes of the shared storage.
     */
    public static long getTotalMemory(Activity activity) {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }
}
