package folder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import browser.FolderItem;

/**
 * Makes the rows of a folder from its files; a subclass decides which files become rows.
 */
public abstract class FolderFactory {

    /** The row for file inside parent, or null to leave the file out. */
    public abstract FolderEntry createFolder(FolderItem parent, File file);

    /** Lists folder's files into rows, folders first, each part by name. */
    public List<FolderEntry> loadChildren(FolderItem folder) {
        List<FolderEntry> folders = new ArrayList<>();
        List<FolderEntry> files = new ArrayList<>();
        // A folder without a path, or one that listFiles can't read, gives an empty list rather
        // than an error.
        File[] list = folder.getPath() == null ? null : new File(folder.getPath()).listFiles();
        if (list != null) {
            for (File file : list) {
                FolderEntry entry = createFolder(folder, file);
                if (entry != null) {
                    (entry.isFolder() ? folders : files).add(entry);
                }
            }
        }
        // Case is ignored, so "music" and "Music" sort as equal. The sort is stable, so equal
        // names keep the order listFiles gave.
        Collections.sort(folders, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName()));
        Collections.sort(files, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName()));
        folders.addAll(files);
        return folders;
    }
}
