/*
 * Pushes the current playback position to a MusicListener on demand. resume pushes it unless
 * suspend has run since the last resume. suspend always pushes once and makes the next resume skip
 * the push.
 */
package app.library.ui;

import app.audio.AudioController;

import dialog.MusicListener;

public class ListUpdateGate {
    private boolean suspended;
    private final MusicListener target;

    public ListUpdateGate(MusicListener listener) {
        target = listener;
        suspended = true;
    }

    public void suspend() {
        target.onProgressUpdated(AudioController.getInstance().getPlayPosition());
        suspended = false;
    }

    public void resume() {
        if (suspended) {
            target.onProgressUpdated(AudioController.getInstance().getPlayPosition());
        } else {
            suspended = true;
        }
    }
}
