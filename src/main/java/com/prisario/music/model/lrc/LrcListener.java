package com.prisario.music.model.lrc;

/**
 * The owner of the desktop lyric window hears here what the user did with it.
 */
public interface LrcListener {
    /** The close button was tapped. */
    void onDismiss();

    /** The window was dragged to this y position. */
    void onPositionChanged(int position);

    /** The desktop lyric is off and its window gone: nothing is left to do. */
    void onStop();
}
