package com.prisario.music.activity;

/**
 * The skin screen's back arrow.
 */
class SkinNavListener extends ToolbarBackListener {

    /**
     * Adds nothing: the arrow acts as the skin screen's back key.
     */
    SkinNavListener(SkinActivity activity) {
        super(activity);
    }
}
