package com.prisario.base.activity;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;
import task.TaskRunner;
import util.ScreenUtil;

/**
 * Base of every screen. onCreate runs, in order: the data check (interceptBeforeCreate and its
 * other names; true finishes the screen before any view exists), initStatusBar, the content view
 * from getLayoutId with the initView hook, then initData().
 * <p>
 * Subclasses override hooks under several names; each name of one hook calls the next one by
 * default, so an override of any of them is reached.
 */
public abstract class BActivity extends AppCompatActivity {
    protected View rootView;
    protected View contentView;
    protected View contentRoot;
    protected boolean landscape;
    protected boolean isLandscape;

    private final TaskRunner taskRunner = new TaskRunner();
    private boolean resumed;
    private float swipeStartX = -1;
    private float swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the data check, so interceptBeforeCreate can already read the orientation;
        // both fields always hold the same value.
        landscape = isLandscape = ScreenUtil.isLandscape(getResources().getConfiguration());
        // When the check gives true the screen finishes here, with no window flags, status bar
        // setup, views or initData().
        if (interceptBeforeCreate(savedInstanceState)) {
            // The return keeps the rest of onCreate from running on a finishing screen.
            finish();
            return;
        }
        if (isFullScreen()) {
            // Set before the content view is built.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initStatusBar(savedInstanceState);
        initContentView(savedInstanceState);
        // This initData() takes no arguments and runs after the views; initData(Bundle) is part of
        // the data check.
        initData();
    }

    protected abstract int getLayoutId();

    // ---- data check before the views: true finishes the screen ----

    protected boolean interceptBeforeCreate(Bundle savedInstanceState) {
        // The chain runs through initData(Bundle), initParams, checkIntentMusic and checkParams;
        // it gives false unless overridden.
        return initData(savedInstanceState);
    }

    protected boolean initData(Bundle savedInstanceState) {
        return initParams(savedInstanceState);
    }

    protected boolean initParams(Bundle savedInstanceState) {
        return checkIntentMusic(savedInstanceState);
    }

    protected boolean checkIntentMusic(Bundle savedInstanceState) {
        return checkParams(savedInstanceState);
    }

    protected boolean checkParams(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Runs once the views exist.
     */
    protected void initData() {
    }

    // ---- content view ----

    /**
     * Inflates the layout of getLayoutId (read again each time, so it may depend on the
     * orientation) and keeps it as rootView, contentView and contentRoot.
     */
    protected View createContentView() {
        // A null parent means the root's layout params are not applied from a parent.
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        rootView = contentRoot = contentView;
        return contentView;
    }

    /**
     * Builds the content view and runs the initView hook; also used to rebuild the views.
     */
    protected void initContentView(Bundle savedInstanceState) {
        // setContentView is called again on every call, replacing the previous views.
        setContentView(createContentView());
        initView(rootView, savedInstanceState);
    }

    /**
     * Rebuilds the views only; the data check and initData() do not run again.
     */
    public void reloadData(Bundle savedInstanceState) {
        initContentView(savedInstanceState);
    }

    protected void initView(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
    }

    protected void initViews(View view, Bundle savedInstanceState) {
        onInitView(view, savedInstanceState);
    }

    protected void onInitView(View view, Bundle savedInstanceState) {
    }

    // ---- window ----

    /**
     * Whether the screen hides the status bar; dialogs shown over it follow this.
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Whether the layout is drawn behind the status bar and pads itself with a status bar space.
     */
    protected boolean isStatusBarPadded() {
        return true;
    }

    protected void initStatusBar() {
        initStatusBar(null);
    }

    protected void initStatusBar(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // With these flags the layout reaches under the status bar and the subclass must leave
        // room for it.
        if (isStatusBarPadded()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    // ---- orientation: the hook runs when the orientation flips ----

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = ScreenUtil.isLandscape(newConfig);
        if (land != landscape) {
            // Both fields are updated before the hook runs, so it reads the new orientation.
            landscape = isLandscape = land;
            onConfigChanged(land);
        }
    }

    /**
     * Defaults to onThemeChanged and then releaseViews, which does nothing.
     */
    protected void onConfigChanged(boolean landscape) {
        onThemeChanged(landscape);
    }

    protected void onThemeChanged(boolean landscape) {
        releaseViews(landscape);
    }

    protected void releaseViews(boolean landscape) {
    }

    // ---- fragments report their views; the floating button and index follow the shown fragment ----

    public void onFragmentViewCreated() {
        updateFloatingViews();
    }

    public void onPageSwitched() {
        updateFloatingViews();
    }

    public void updateFloatingViews() {
        bindFloatingViews();
    }

    public void bindFloatingViews() {
        bindPanelFragment();
    }

    public void bindPanelFragment() {
        hideFabAndLocation();
    }

    public void hideFabAndLocation() {
    }

    // ---- background work: started by one of the start names, the work and the result hooks
    // have several names too ----

    /**
     * Runs the background hook with param off the main thread, then the result hook with param
     * and the result on the main thread, unless the screen was destroyed meanwhile.
     */
    protected void executeTask(final Object param) {
        // The param is passed unchanged to both the background hook and the result hook.
        BackgroundExecutor.execute(() -> {
            final Object result = doInBackground(param);
            runOnUiThread(() -> {
                // A result that arrives after onDestroy is dropped, so no hook touches a destroyed
                // screen.
                if (!isDestroyed()) {
                    onPostExecute(param, result);
                }
            });
        });
    }

    public void loadData() {
        // loadData() and the other start names here differ only in the param they pass.
        executeTask(null);
    }

    protected void loadAsync(Object param) {
        executeTask(param);
    }

    protected void reloadAsync() {
        executeTask(null);
    }

    protected void reloadData() {
        executeTask(null);
    }

    protected void refresh() {
        executeTask(null);
    }

    protected void refreshAt(Object tag) {
        executeTask(tag);
    }

    /**
     * The chain ends in createBackgroundBitmap, which gives null by default.
     */
    protected Object doInBackground(Object param) {
        return loadInBackground(param);
    }

    protected Object loadInBackground(Object param) {
        return loadData(param);
    }

    protected Object loadData(Object param) {
        return loadSetsInBackground(param);
    }

    protected Object loadSetsInBackground(Object param) {
        return createBackgroundBitmap(param);
    }

    protected Object createBackgroundBitmap(Object param) {
        return null;
    }

    /**
     * Runs on the main thread; the chain ends in onPreviewLoaded, which does nothing.
     */
    protected void onPostExecute(Object param, Object result) {
        onLoadComplete(param, result);
    }

    protected void onLoadComplete(Object param, Object result) {
        onLoadFinished(param, result);
    }

    protected void onLoadFinished(Object param, Object result) {
        onDataLoaded(param, result);
    }

    protected void onDataLoaded(Object param, Object result) {
        onPreviewLoaded(param, result);
    }

    protected void onPreviewLoaded(Object param, Object result) {
    }

    // ---- tasks that wait until the screen is resumed ----

    /**
     * Runs the task now when resumed, otherwise on the next resume; without allowDup a waiting
     * task of the same name is replaced.
     */
    protected void runTask(TaskRunner.NamedTask task, boolean allowDup) {
        // resumed is true only between onResume and onPause.
        if (resumed) {
            task.run();
        } else {
            taskRunner.add(task, allowDup);
        }
    }

    protected void postTask(TaskRunner.NamedTask task, boolean allowDup) {
        runTask(task, allowDup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the waiting tasks run, so a task that calls runTask again runs at once
        // instead of waiting for the next resume.
        resumed = true;
        taskRunner.runPending();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tasks posted after this point wait for the next onResume.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Waiting tasks are dropped, so none runs for a destroyed screen.
        taskRunner.clear();
        super.onDestroy();
    }

    // ---- permissions ----

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Stops at the shorter array; when the request was cancelled both arrays are empty and
        // neither hook is called.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) {
            // When some permissions are granted and others denied, the granted hook runs first.
            onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionsDenied(requestCode, denied);
        }
    }

    public void onPermissionsGranted(int requestCode, List perms) {
    }

    public void onPermissionsDenied(int requestCode, List perms) {
    }

    // ---- swipe from the left edge to go back ----

    protected boolean canSwipeBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (canSwipeBack()) {
            // Tracking only watches events; each one still goes on to the views below, so they get
            // the same touches.
            trackSwipeBack(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A drag that starts within 24dp of the left edge and travels a third of the width, mostly
     * sideways, goes back.
     */
    private void trackSwipeBack(MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within 24dp of the left edge starts tracking, for example 72 pixels
                // at density 3; -1 means nothing is tracked.
                swipeStartX = event.getX() <= 24 * density ? event.getX() : -1;
                swipeStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (swipeStartX >= 0) {
                    float dx = event.getX() - swipeStartX;
                    float dy = Math.abs(event.getY() - swipeStartY);
                    // On a 1080-pixel-wide window dx must exceed 360 and the vertical move must
                    // stay under half of dx.
                    if (dx > getWindow().getDecorView().getWidth() / 3f && dy < dx / 2) {
                        onBackPressed();
                    }
                }
                // Reset on every release, so each swipe needs a fresh press at the edge.
                swipeStartX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never goes back.
                swipeStartX = -1;
                break;
            default:
                break;
        }
    }
}
