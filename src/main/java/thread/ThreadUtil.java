/*
 * Asks BackgroundExecutor whether the calling thread is the main thread.
 */
package thread;

import executor.BackgroundExecutor;

public class ThreadUtil {

    public static boolean isMainThread() {
        return BackgroundExecutor.isMainThread();
    }
}
