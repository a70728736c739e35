package app.directory;

import android.view.View;

/**
 * Taps on the rows of the music directory; view is the row or its menu button.
 */
public interface DirectoryClickListener {
    /**
     * Folder rows go to this overload, track rows to the other.
     */
    void onItemClick(DirectorySetItem set, View view);

    void onItemClick(DirectoryMusicItem item, View view);
}
