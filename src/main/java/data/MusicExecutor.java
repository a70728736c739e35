package data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for loading music lists, so loads for the player run in the order they
 * were asked for.
 */
public class MusicExecutor {
    /**
     * One thread: loads run one at a time, in order, so a slow load delays the rest.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
