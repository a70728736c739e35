package browser;

/**
 * The screen of a folder picker: shows the folder the presenter opened.
 */
public interface BrowserView {
    /** restoreScroll: the folder was reached by going back, so the saved scroll applies. */
    void onFolderLoaded(FolderItem folder, boolean restoreScroll);
}
