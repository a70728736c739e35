package browser;

/**
 * A row of the file pickers: a file or folder with its name and path.
 */
public abstract class FileItem {
    /**
     * The listing sorts by name, so every row in it needs a name.
     */
    private String name;
    private String path;

    public abstract boolean isFolder();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
