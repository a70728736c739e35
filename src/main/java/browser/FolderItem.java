package browser;

import java.util.List;

import folder.FolderEntry;

/**
 * A folder in the file pickers: its name, path, icon (0 for the default one) and, once listed,
 * its rows. The folder without parent is the root of the picker.
 */
public class FolderItem extends FileItem implements FolderEntry {
    private final FolderItem parent;
    private int icon;
    /**
     * Holds FileItem rows; only FolderItem entries count as subfolders.
     */
    private List children;

    public FolderItem(FolderItem parent) {
        this.parent = parent;
    }

    public FolderItem getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Same value as getIcon.
     */
    public int getIconRes() {
        return getIcon();
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /** The rows of this folder, null until listed. */
    public List getChildren() {
        return children;
    }

    /**
     * Same list as getChildren.
     */
    public List getItems() {
        return getChildren();
    }

    public void setChildren(List children) {
        this.children = children;
    }

    /**
     * 0 while the folder is unlisted.
     */
    public int getSubfolderCount() {
        int count = 0;
        if (children != null) {
            for (Object child : children) {
                if (child instanceof FolderItem) count++;
            }
        }
        return count;
    }
}
