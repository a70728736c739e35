package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import executor.BackgroundExecutor;
import util.ScreenUtil;

/**
 * Base of the app's dialogs. The fragment's view is the dialog content; the window is sized by
 * getDialogWidth/getDialogHeight for the current configuration and dimmed by getDimAmount, and
 * getDialogView gets the background of getBackgroundDrawable. Back and a cancel go through
 * requestDismiss.
 */
public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment {
    protected BActivity activity;
    /**
     * landscape and isLandscape are always assigned together and hold the same value; landscape is
     * the one compared when the configuration changes.
     */
    protected boolean landscape;
    protected boolean isLandscape;
    /**
     * Passed to createBackground; a dialog that draws more than one kind of background tells
     * them apart by it.
     */
    protected int backgroundStyle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws unless the host is a BActivity. Everything below reaches the host
        // through this field, so it is only usable after attach.
        activity = (BActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onConfigurationChanged keeps both fields current afterwards.
        landscape = isLandscape = ScreenUtil.isLandscape(activity.getResources().getConfiguration());
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back goes through requestDismiss rather than the default cancel, and only while the
        // dialog is cancelable.
        AppCompatDialog dialog = new AppCompatDialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                if (isCancelable()) {
                    requestDismiss();
                }
            }
        };
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read once, when the dialog is made; a later change of canCloseOnTouchOutside does not
        // reach this dialog.
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so updateBackground finds getView non-null here.
        updateBackground(createBackground(backgroundStyle));
    }

    protected Drawable createBackground(int style) {
        return getBackgroundDrawable();
    }

    /**
     * Sets the background of the dialog view (getDialogView), once the view exists.
     */
    protected void updateBackground(Drawable background) {
        // Before the view exists, or when getDialogView returns null, nothing is set.
        View dialogView = getView() == null ? null : getDialogView(getView());
        if (dialogView != null) {
            dialogView.setBackground(background);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            setupWindow(dialog.getWindow());
        }
    }

    private void setupWindow(Window window) {
        // The window itself draws nothing, so only the dialog view's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Configuration configuration = activity.getResources().getConfiguration();
        window.setLayout(getDialogWidth(configuration), getDialogHeight(configuration));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(getDimAmount());
        window.setSoftInputMode(getSoftInputMode());
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Starts from the current flags so the ones already set stay; flags are only added here,
        // never cleared.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (useTranslucentStatusBar()) {
            // the content reaches under the status bar
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (useNavigationBarMask()) {
            // the content reaches under the navigation bar, so its background masks the bar
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setNavigationBarColor(Color.TRANSPARENT);
            // The light navigation bar flag exists from API 26 (O); it makes the navigation icons
            // dark over a light background.
            if (isTranslucent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * The view that carries the dialog background; the root view by default.
     */
    protected View getDialogView(View root) {
        return root;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /**
     * Window dim amount from 0 (no dimming) to 1 (fully dark).
     */
    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * Width of the dialog window for the configuration: match parent by default.
     */
    protected int getDialogWidth(Configuration configuration) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getDialogHeight(Configuration configuration) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    /**
     * Follows the host screen, so the dialog does not bring back a hidden status bar.
     */
    public boolean isFullScreen() {
        return activity.isFullScreen();
    }

    /**
     * Whether the dialog's background is light, which makes the navigation bar icons dark.
     */
    public boolean isTranslucent() {
        return false;
    }

    protected boolean useTranslucentStatusBar() {
        return false;
    }

    protected boolean useNavigationBarMask() {
        return false;
    }

    public boolean canCloseOnTouchOutside() {
        return true;
    }

    /**
     * Defaults to canCloseOnTouchOutside, so a subclass can override either one.
     */
    public boolean isCanceledOnTouchOutside() {
        return canCloseOnTouchOutside();
    }

    /**
     * Closes the dialog; Back and cancelling come here.
     */
    protected void requestDismiss() {
        // Allowing state loss, so closing after the host has saved its state does not throw.
        dismissAllowingStateLoss();
    }

    /**
     * The manager that further dialogs opened from this one are shown with: the host screen's.
     */
    public FragmentManager getDialogFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public FragmentManager getHostFragmentManager() {
        return getDialogFragmentManager();
    }

    /**
     * The same manager as getDialogFragmentManager.
     */
    public FragmentManager F() {
        return getDialogFragmentManager();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean land = ScreenUtil.isLandscape(newConfig);
        // The orientation hooks run only when the orientation actually flips; any other change
        // only resizes the window.
        if (land != landscape) {
            landscape = isLandscape = land;
            onOrientationChanged(land);
        }
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Sized again for the new configuration; without this the window keeps the size it got
            // in onStart.
            dialog.getWindow().setLayout(getDialogWidth(newConfig), getDialogHeight(newConfig));
        }
    }

    protected void onOrientationChanged(boolean landscape) {
        updateOrientation(landscape);
    }

    protected void updateOrientation(boolean landscape) {
    }

    // ---- background loading: loadData runs off the main thread, onDataLoaded on it ----

    /**
     * Runs loadData(key) in the background and hands the result to onDataLoaded while the
     * dialog still has its view.
     */
    protected void startLoad(final Object key) {
        // loadData must not touch views, since it runs on the background thread.
        BackgroundExecutor.execute(() -> {
            final Object result = loadData(key);
            activity.runOnUiThread(() -> {
                // A result that arrives after the dialog lost its view is dropped.
                if (getView() != null) {
                    onDataLoaded(key, result);
                }
            });
        });
    }

    protected Object loadData(Object key) {
        // The default returns null, so onDataLoaded then gets null data.
        return null;
    }

    protected void onDataLoaded(Object key, Object data) {
    }
}
