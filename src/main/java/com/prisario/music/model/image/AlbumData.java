package com.prisario.music.model.image;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.MusicManager;

/**
 * What the online cover lookup searches for: the artist and album, and whose artwork a chosen
 * picture becomes: a track (sourceType 0, sourcePath its file) or else the album set.
 */
public class AlbumData {
    public String artist;
    public String album;
    public String sourcePath;
    public int sourceType;

    /**
     * Stores albumPath (a picture url) as the artwork of the track or of the album.
     */
    public void updateAlbum(String albumPath) {
        MusicManager manager = MusicManager.getInstance();
        // Any sourceType other than 0 targets the album set. When no track or set is found, the
        // picture is dropped without any notice.
        if (sourceType == 0) {
            Music music = manager.getMusicByPath(sourcePath);
            if (music != null) {
                manager.updateMusicArtwork(music, albumPath);
            }
        } else {
            // The set is looked up by album name alone, so the artist plays no part.
            MusicSet set = manager.getMusicSet(MusicSet.ALBUM, album);
            if (set != null) {
                manager.updateMusicSetArtwork(set, albumPath, false);
            }
        }
    }
}
