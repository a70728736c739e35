/*
 * Delivers a BackgroundTask result on the UI thread, calling onDataLoaded with the original
 * argument and the result unless the fragment's view has since been destroyed.
 */
package app.fragment;

class MainThreadCallback implements Runnable {
    final Object resultObj;
    final BackgroundTask task;

    MainThreadCallback(BackgroundTask backgroundTask, Object result) {
        this.task = backgroundTask;
        this.resultObj = result;
    }

    public void run() {
        if (!this.task.fragment.isViewDestroyed()) {
            this.task.fragment.onDataLoaded(this.task.data, this.resultObj);
        }
    }
}
