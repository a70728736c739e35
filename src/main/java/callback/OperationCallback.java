package callback;

import android.content.Context;

import task.OperationItem;

/**
 * Hears of the items of a TaskManager run as they end; override what you need.
 */
public class OperationCallback {

    /**
     * An item is done; result tells whether its operation succeeded. Called on the worker thread.
     */
    public void onOperationEnd(Context context, OperationItem operationItem, boolean result) {
    }
}
