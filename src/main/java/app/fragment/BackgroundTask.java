/*
 * Runs a fragment's loadInBackground on the executor thread and, if the view still exists and an
 * activity is attached, posts the result to the UI thread through MainThreadCallback.
 */
package app.fragment;

class BackgroundTask implements Runnable {

    final Object data;
    final BaseFragment fragment;


    BackgroundTask(BaseFragment fragment, Object data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        if (!this.fragment.isViewDestroyed()) {
            final Object result = this.fragment.loadInBackground(data);

            if (this.fragment.isViewDestroyed() || fragment.activity == null) {
                return;
            }
            this.fragment.activity.runOnUiThread(new MainThreadCallback(this, result));
        }
    }


}
