package executor;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for work that must stay off the main thread.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    /**
     * A cached pool reuses idle threads and starts a new one whenever none is free, so tasks never
     * wait in a queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackgroundExecutor get() {
        return INSTANCE;
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    /**
     * Runs the task on the shared pool; callable on the class or on the instance.
     */
    public static void execute(Runnable runnable) {
        INSTANCE.executor.execute(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
