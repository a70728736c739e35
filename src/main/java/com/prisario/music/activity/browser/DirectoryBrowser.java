package com.prisario.music.activity.browser;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Walks the folders of the external storage for lyric files, starting at its root (depth 0).
 */
public class DirectoryBrowser {

    /** A folder reached by the browser and how deep below the root it is. */
    public static class Directory {
        private final File file;
        private final int depth;

        Directory(File file, int depth) {
            this.file = file;
            this.depth = depth;
        }

        public String getName() {
            return file.getName();
        }

        public int getDepth() {
            return depth;
        }
    }

    private final File root;
    private Directory current;

    public DirectoryBrowser(Context context) {
        root = Environment.getExternalStorageDirectory();
        reset();
    }

    public Directory getCurrent() {
        return current;
    }

    /** Back to the root. */
    public void reset() {
        current = new Directory(root, 0);
    }

    /** Goes into a folder of the current one. */
    public void open(File folder) {
        // The folder should lie directly inside the current one; depth only adds one, so any other
        // folder leaves depth out of step with the path.
        current = new Directory(folder, current.depth + 1);
    }

    /** Climbs from the folder to its parent; false at the root. */
    public boolean goBack(Directory directory) {
        // Depth 0 is the storage root, so the browser never climbs above it even though the root
        // has a parent.
        if (directory.depth == 0) {
            return false;
        }
        // Climbs from the folder passed in, which need not be the current one.
        current = new Directory(directory.file.getParentFile(), directory.depth - 1);
        return true;
    }

    /** The visible subfolders and .lrc files of the current folder, folders first, by name. */
    public List<File> getFiles() {
        List<File> result = new ArrayList<>();
        File[] files = current.file.listFiles();
        // listFiles gives null when the folder cannot be read; the result is then empty.
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden() && (file.isDirectory() || file.getName().toLowerCase().endsWith(".lrc"))) {
                    result.add(file);
                }
            }
        }
        // Folders come before files; within each group, names compare ignoring case.
        Collections.sort(result, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        return result;
    }
}
