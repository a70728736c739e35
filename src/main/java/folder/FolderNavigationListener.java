package folder;

import browser.FolderItem;

/**
 * Told by a PathNavigator what to show.
 */
public interface FolderNavigationListener {
    /**
     * The navigator moved to folder; restoreScroll is true when it came back up, so the list may
     * go back to where it was.
     */
    void onFolderChanged(FolderItem folder, boolean restoreScroll);

    /** The rows shown changed; data shown beside them should be read again. */
    void refreshList();
}
