package util;

/**
 * Lets a caller stop work running on another thread: the work checks isCancelled between steps.
 */
public class CancelToken {
    /**
     * volatile, so a cancel on one thread is seen at the worker's next check.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
