package thread;

import java.util.concurrent.ExecutorService;

import executor.BackgroundExecutor;

/**
 * The shared background pool, under the name some screens use.
 */
public class ThreadPool {

    public static ExecutorService getExecutor() {
        // The same pool as BackgroundExecutor, not a separate one.
        return BackgroundExecutor.getExecutor();
    }
}
