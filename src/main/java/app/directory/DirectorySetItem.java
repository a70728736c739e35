package app.directory;

/**
 * A folder row of the music directory: its name, path and icon, and once counted, the tracks
 * under it and its subfolders.
 */
public class DirectorySetItem extends DirectoryItem {
    private final String name;
    private final String path;
    private final int iconRes;
    /**
     * Both counts stay 0 until setCounts runs, so use isLoaded to tell zero from unknown.
     */
    private int songCount;
    private int folderCount;
    private boolean loaded;

    /** iconRes 0 means the default folder cover. */
    public DirectorySetItem(String name, String path, int iconRes) {
        this.name = name;
        this.path = path;
        this.iconRes = iconRes;
    }

    public boolean isDirectory() {
        return true;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getFolderCount() {
        return folderCount;
    }

    /** Whether the counts are known yet. */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Marks the item loaded; nothing sets it back to unloaded.
     */
    public void setCounts(int songCount, int folderCount) {
        this.songCount = songCount;
        this.folderCount = folderCount;
        this.loaded = true;
    }
}
