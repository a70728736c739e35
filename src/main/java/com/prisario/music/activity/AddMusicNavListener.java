package com.prisario.music.activity;

/**
 * The toolbar's back arrow of the add-music screen.
 */
class AddMusicNavListener extends ToolbarBackListener {

    AddMusicNavListener(ActivityAddMusic activity) {
        // All of its behaviour comes from ToolbarBackListener.
        super(activity);
    }
}
