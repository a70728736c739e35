package task;

import android.content.Context;

import java.util.List;

import callback.OperationCallback;
import executor.BackgroundExecutor;
import util.MainThread;

/**
 * Runs one operation on each item of a list, one after another off the main thread, then reports
 * how many succeeded on the main thread.
 */
public class TaskManager {

    public interface Operation {
        /**
         * Works on one item; true when it succeeded.
         */
        boolean run(Context context, OperationItem item);
    }

    public interface ResultListener {
        /**
         * The list is the one passed to execute, not a copy.
         */
        void onResult(List operationItems, int successCount);
    }

    /**
     * The callback hears of each item as it ends, on the worker thread.
     */
    public static void execute(Context context, List<OperationItem> items, Operation operation,
                               OperationCallback callback, ResultListener listener) {
        BackgroundExecutor.execute(() -> {
            // An empty list still reaches the listener, with a count of 0.
            int successCount = 0;
            // Items run strictly in list order, one at a time on the same worker.
            for (OperationItem item : items) {
                boolean result = operation.run(context, item);
                if (result) {
                    successCount++;
                }
                // Called on the worker thread, after each item, success or not.
                callback.onOperationEnd(context, item, result);
            }
            // A final copy, since the lambda below can only capture an effectively final value.
            final int count = successCount;
            // Posted to the main thread, after every item has ended.
            MainThread.get().post(() -> listener.onResult(items, count));
        });
    }
}
