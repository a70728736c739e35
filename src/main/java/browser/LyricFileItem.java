package browser;

/**
 * A lyric file row of the lyric file picker.
 */
public class LyricFileItem extends FileItem {
    /**
     * The folder this row was listed in.
     */
    private final FolderItem parent;

    public LyricFileItem(FolderItem parent) {
        this.parent = parent;
    }

    public FolderItem getParent() {
        return parent;
    }

    @Override
    public boolean isFolder() {
        return false;
    }
}
