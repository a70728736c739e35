package concurrent;

import java.util.concurrent.ExecutorService;

import executor.BackgroundExecutor;

/**
 * The shared background pool, under the name the theme screens use.
 */
public class ThreadPoolManager {

    public static ExecutorService getExecutor() {
        return BackgroundExecutor.getExecutor();
    }
}
