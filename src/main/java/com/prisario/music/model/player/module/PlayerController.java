package com.prisario.music.model.player.module;

import com.prisario.music.entity.Music;

import java.util.List;

import app.audio.AudioController;
import event.MusicChangedEvent;

/**
 * Player calls for screens and services outside playback: start playing, tell the screens the
 * library data changed, and give a track new artwork.
 */
public class PlayerController {
    private static final PlayerController INSTANCE = new PlayerController();

    public static PlayerController getInstance() {
        return INSTANCE;
    }

    public void play() {
        AudioController.getInstance().play();
    }

    /** The library changed underneath (for example genres were filled in): lists reload. */
    public void notifyMusicDataChanged() {
        AudioController.getInstance().dispatchEvent(new MusicChangedEvent(0));
    }

    /** Gives the queued tracks of the file at path the artwork at albumPath. */
    public void openAlbum(String path, String albumPath) {
        // Every queued entry of the same file gets the artwork, not just the first. A null path
        // matches nothing.
        for (Music music : (List<Music>) AudioController.getInstance().getPlayList(false)) {
            if (path != null && path.equals(music.getPath())) {
                AudioController.getInstance().updateMusicAlbum(music.getId(), albumPath);
            }
        }
    }
}
