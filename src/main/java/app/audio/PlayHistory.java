package app.audio;

import util.MainThread;

/**
 * Writes the play queue to its store: after a list change (a short delay joins quick changes
 * into one write), or when a screen that reordered the queue asks for it.
 */
public class PlayHistory {
    private final Runnable saveTask = () -> AudioController.getInstance().playQueue.save();

    /** Saves the queue after delay ms; a save still waiting is replaced. */
    public void save(long delay) {
        // A waiting save is removed before a new one is posted, so a burst of changes writes once,
        // delay ms after the last change.
        MainThread.get().remove(saveTask);
        MainThread.get().postDelayed(saveTask, delay);
    }

    public void record(long delay) {
        save(delay);
    }

    /** The queue got other songs: the saved copy is rewritten a second later. */
    public void reset() {
        save(1000);
    }
}
