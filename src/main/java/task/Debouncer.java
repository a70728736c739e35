/*
 * A static map from tag to wrapper works with a main-looper handler: post cancels the tag's
 * pending wrapper, stores and schedules a new one, the wrapper drops its own entry when it runs,
 * and cancel unschedules. Map changes happen under the class lock.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a task on the main thread after a delay; posting again with the same tag drops the
 * earlier, not yet run task.
 */
public class Debouncer {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> TASKS = new HashMap<>();

    public static synchronized void post(final String tag, final Runnable runnable, int delayMillis) {
        cancel(tag);
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (Debouncer.class) {
                    // The entry is removed only if it is still this wrapper, so a newer post under
                    // the same tag stays cancellable.
                    if (TASKS.get(tag) == this) {
                        TASKS.remove(tag);
                    }
                }
                runnable.run();
            }
        };
        TASKS.put(tag, wrapper);
        HANDLER.postDelayed(wrapper, delayMillis);
    }

    public static void debounce(String tag, Runnable runnable, int delayMillis) {
        post(tag, runnable, delayMillis);
    }

    public static synchronized void cancel(String tag) {
        Runnable old = TASKS.remove(tag);
        if (old != null) {
            HANDLER.removeCallbacks(old);
        }
    }
}
