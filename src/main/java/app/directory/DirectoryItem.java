package app.directory;

/**
 * A row of the music directory: a folder or a track.
 */
public abstract class DirectoryItem {
    /**
     * True for a folder row, false for a track row.
     */
    public abstract boolean isDirectory();
}
