package com.prisario.music.activity;

/**
 * The toolbar's back arrow of the add-to-playlist screen.
 */
class AddToPlaylistNavListener extends ToolbarBackListener {

    AddToPlaylistNavListener(ActivityAddToPlayList activity) {
        // All of its behaviour comes from ToolbarBackListener.
        super(activity);
    }
}
