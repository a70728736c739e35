/*
 * Holds one backup's path, name, time and counts in final fields set only by the constructor; the
 * two counts also serve as its PlaylistSummary.
 */
package v5;

import playlist.PlaylistSummary;

/**
 * A saved backup of the playlists: its file, name, time and counts.
 */
public class PlaylistBackup implements PlaylistSummary {
    private final String path;
    private final String name;
    private final long time;
    private final int playlistCount;
    private final int songCount;

    /**
     * No argument is checked, so path and name may be null and the counts negative, exactly as
     * given.
     */
    public PlaylistBackup(String path, String name, long time, int playlistCount, int songCount) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.playlistCount = playlistCount;
        this.songCount = songCount;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int getPlaylistCount() {
        return playlistCount;
    }

    @Override
    public int getSongCount() {
        return songCount;
    }
}
