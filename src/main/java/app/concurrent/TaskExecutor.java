package app.concurrent;

import java.util.concurrent.ExecutorService;

import executor.BackgroundExecutor;

/**
 * The shared background pool, under the name the menus use.
 */
public class TaskExecutor {

    public static ExecutorService getExecutor() {
        // This is the same pool as BackgroundExecutor, so tasks from both wait in one queue.
        return BackgroundExecutor.getExecutor();
    }
}
