package folder;

/**
 * A row of the folder picker: a folder, or a file shown beside the folders.
 */
public interface FolderEntry {
    String getName();

    String getPath();

    /**
     * True places the entry among the folders, ahead of the files.
     */
    boolean isFolder();
}
