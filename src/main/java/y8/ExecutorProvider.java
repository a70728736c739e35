package y8;

import java.util.concurrent.ExecutorService;

import executor.BackgroundExecutor;

/**
 * The shared background pool, under the name the theme screen uses.
 */
public class ExecutorProvider {

    public static ExecutorService getExecutor() {
        // Callers share this pool with all other BackgroundExecutor work.
        return BackgroundExecutor.getExecutor();
    }
}
