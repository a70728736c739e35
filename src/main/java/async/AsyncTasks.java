package async;

import executor.BackgroundExecutor;

/**
 * Runs short work off the main thread.
 */
public abstract class AsyncTasks {

    public static void execute(Runnable runnable) {
        // The runnable must not touch views; it runs through BackgroundExecutor, off the main
        // thread.
        BackgroundExecutor.execute(runnable);
    }
}
