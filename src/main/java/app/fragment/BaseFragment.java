/*
 * Base fragment that tracks whether its view exists and whether it is resumed, and uses those
 * flags to gate background loading and deferred tasks. loadDataAsync hands a BackgroundTask to the
 * shared executor, which calls loadInBackground on a worker thread and onDataLoaded on the UI
 * thread, skipping each once the view is destroyed. runWhenResumed runs a task at once when
 * resumed or queues it in a lazily made TaskRunner that onResume drains and onDestroyView clears.
 * The final onCreateView records orientation, builds the root view and calls initViews.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;

import task.TaskRunner;

import util.MainThread;
import util.ScreenUtil;
import executor.BackgroundExecutor;

public abstract class BaseFragment<T extends BActivity> extends Fragment {
    public BActivity activity;
    private TaskRunner helper;

    protected boolean landscape;
    /**
     * Starts true so that work requested before onCreateView, or finishing after onDestroyView, is
     * dropped by BackgroundTask and MainThreadCallback.
     */
    private boolean viewDestroyed = true;
    protected boolean resumed;

    protected View rootView;

    public FragmentManager getActivityFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Created on first use; onResume and onDestroyView read the field directly so they never
     * allocate one just to drain or clear it.
     */
    public TaskRunner getHelper() {
        if (helper == null) {
            helper = new TaskRunner();
        }
        return helper;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    protected void loadData() {
        loadDataAsync(null);
    }

    protected void loadDataAsync(Object data) {
        BackgroundExecutor.getExecutor().execute(new BackgroundTask(this, data));
    }

    protected void loadData(Object data) {
        loadDataAsync(data);
    }

    /**
     * Runs on an executor thread, not the UI thread; the default returns null, which is then
     * passed to onDataLoaded as the result.
     */
    protected Object loadInBackground(Object data) {
        return null;
    }

    public void goBack() {
        activity.onBackPressed();
    }

    /**
     * Back on this page; by default the screen goes back.
     */
    public void onBackPressed() {
        goBack();
    }

    /**
     * Called on the UI thread with the original request argument first and the loadInBackground
     * result second.
     */
    protected void onDataLoaded(Object data, Object loadData) {

    }

    /**
     * Inflates without a parent, so the root element of the layout gets no layout params from a
     * container here.
     */
    protected View createRootView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract void initViews(View inflate, LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    protected void onOrientationChanged(boolean land) {

    }

    /**
     * Reposts itself to the main thread when called elsewhere, so the resumed check and the
     * TaskRunner are only touched on the main thread.
     */
    protected void runWhenResumed(final TaskRunner.NamedTask task, final boolean allowDup) {
        if (!BackgroundExecutor.isMainThread()) {
            MainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    runWhenResumed(task, allowDup);
                }
            });
            return;
        }
        if (resumed) {
            task.run();
        } else {
            getHelper().add(task, allowDup);
        }
    }

    protected void runTask(TaskRunner.NamedTask task, boolean allowDup) {
        runWhenResumed(task, allowDup);
    }

    public BaseFragment findChildFragmentById(int id) {
        if (getHost() == null) return null;
        return (BaseFragment) getChildFragmentManager().findFragmentById(id);
    }

    public BaseFragment findChildFragmentByTag(String tag) {
        if (getHost() == null) return null;
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the stored activity field rather than the framework's context, so it is null until
     * onAttach or onCreate assigns it.
     */
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onAttach(Activity call) {
        this.activity = (BActivity) call;
        super.onAttach(call);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = ScreenUtil.isLandscape(newConfig);
        // Only a real flip of orientation reaches onOrientationChanged; other configuration
        // changes leave the flag and callback alone.
        if (this.landscape != isLandscape) {
            this.landscape = isLandscape;
            onOrientationChanged(isLandscape);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.activity == null) {
            this.activity = (BActivity) getActivity();
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.activity == null) {
            this.activity = (BActivity) getActivity();
        }
        Configuration configuration = this.activity.getResources().getConfiguration();
        this.landscape = ScreenUtil.isLandscape(configuration);


        rootView = createRootView(inflater);
        // Cleared before initViews so that loads started from initViews are not discarded.
        this.viewDestroyed = false;
        initViews(rootView, inflater, savedInstanceState);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Set before the queue is cleared so background results that arrive afterwards are dropped
        // rather than delivered to a dead view.
        this.viewDestroyed = true;
        if (this.helper != null) {
            this.helper.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before runPending so tasks queued while paused run now, and any task they request in
        // turn runs directly instead of being queued again.
        this.resumed = true;
        if (this.helper != null) {
            this.helper.runPending();
        }
    }
}
