package browser;

import java.io.File;

/**
 * Makes the row of a file in a folder listing; null leaves the file out.
 */
public abstract class ItemFactory {
    /**
     * Called off the main thread, once for each file of the folder.
     */
    public abstract FileItem createItem(FolderItem parent, File file);
}
