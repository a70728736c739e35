package playlist;

/**
 * Counts shown for a group of playlists, for example a playlist backup.
 */
public interface PlaylistSummary {
    /**
     * The number of playlists in the group.
     */
    int getPlaylistCount();

    int getSongCount();
}
