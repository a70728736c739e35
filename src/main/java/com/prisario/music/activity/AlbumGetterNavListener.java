package com.prisario.music.activity;

/**
 * The cover search screen's back arrow.
 */
class AlbumGetterNavListener extends ToolbarBackListener {

    AlbumGetterNavListener(ActivityAlbumGetter activity) {
        // All of its behaviour comes from ToolbarBackListener.
        super(activity);
    }
}
