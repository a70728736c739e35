package com.prisario.music.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.eliferun.music.R;
import com.lb.library.progress.LoadingDialog;
import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.dialog.ManageArtworkDialog;
import app.theme.ThemeAware;
import dialog.MusicListener;
import skin.Theme;
import theme.ThemeManager;
import util.LuminanceUtil;
import util.StatusBarUtil;

/**
 * Base of the app's screens: themes the content view with the current theme (and again on every
 * change), colours the system bars, and listens to the audio controller while it exists.
 * <p>
 * The controller's callbacks are passed on under the names the screens override: onMusicChanged,
 * onPlayingChanged, updatePlayMode, onProgressUpdated, onEvent (and its other names) and
 * refreshData (and its other names) for a changed music list.
 */
public abstract class BaseActivity extends BActivity implements ThemeAware, MusicListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered only when the screen is not already finishing after super.onCreate.
        if (!isFinishing()) {
            AudioController.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed on every destroy, before the base class tears down, whether or not it was
        // registered.
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Results of the artwork picking and cropping (request codes 10 to 12) go to
     * ManageArtworkDialog, whichever screen started them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result passes through here, after the base class; the dialog itself picks out its
        // request codes.
        ManageArtworkDialog.onCropActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Shows or hides the modal waiting dialog.
     */
    protected void showLoading(boolean show) {
        if (show) {
            LoadingDialog.show(this, getString(R.string.common_waiting));
        } else {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Posts the event to every listener of the audio controller, screens included.
     */
    public void postEvent(Object event) {
        // This screen receives the event too, through onSettingChanged and the onEvent chain.
        AudioController.getInstance().dispatchEvent(event);
    }

    // ---- theme ----

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // Runs after the base class has set the content view, so rootView exists.
        applyThemeColors();
    }

    /**
     * Themes the new content view with the current theme.
     */
    protected void applyThemeColors() {
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    /**
     * Called by screens at the end of their view setup: themes the views they added.
     */
    protected void afterInit() {
        // Views a screen adds after initContentView are not themed until this runs.
        applyThemeColors();
    }

    public void applySkin(Theme theme) {
        applyTheme(theme);
    }

    /**
     * Applies the theme to the tagged views of the content view, then runs onThemeChanged.
     */
    @Override
    public void applyTheme(Theme theme) {
        // Without a content view no views are themed, but onThemeChanged still colours the bars.
        if (rootView != null) {
            ThemeManager.getInstance().applyViewTheme(rootView, theme, this);
        }
        onThemeChanged(theme);
    }

    public void onThemeChanged(Theme theme) {
        onSkinChanged(theme);
    }

    /**
     * Colours the status and navigation bars for the theme.
     */
    public void onSkinChanged(Theme theme) {
        if (isTranslucent(theme)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The translucent flag is cleared first; while it is set, the status bar colour has no
            // effect.
            getWindow().setStatusBarColor(getStatusBarColor(theme));
        }
        StatusBarUtil.setStatusBarLightMode(this, isStatusBarLightMode(theme));
        // By default this is the window's current colour, so the navigation bar stays as it is.
        getWindow().setNavigationBarColor(getNavigationBarColor(theme));
    }

    /**
     * The status bar colour; transparent by default, as the layouts draw their own status bar
     * space behind it.
     */
    protected int getStatusBarColor(Theme theme) {
        // The colour passes through getThemeStyle and getSkinStyle to getThemeColor. Overriding
        // any link changes the result for the links above it.
        return getThemeStyle(theme);
    }

    protected int getThemeStyle(Theme theme) {
        return getSkinStyle(theme);
    }

    protected int getSkinStyle(Theme theme) {
        return getThemeColor(theme);
    }

    protected int getThemeColor(Theme theme) {
        return Color.TRANSPARENT;
    }

    /**
     * Whether the status bar is a translucent scrim instead of a colour.
     */
    protected boolean isTranslucent(Theme theme) {
        // By default false, so the opaque branch runs with the transparent default colour.
        return hasTitleBar(theme);
    }

    protected boolean hasTitleBar(Theme theme) {
        return false;
    }

    /**
     * Whether the status bar icons are dark. By default a mostly see-through bar follows the
     * theme, an opaque one its own lightness.
     */
    protected boolean isStatusBarLightMode(Theme theme) {
        // Passes through isLightStatusBar, isLightTheme and isDarkSkin to isDarkMode; overriding
        // any link changes the links above it.
        return isLightStatusBar(theme);
    }

    protected boolean isLightStatusBar(Theme theme) {
        return isLightTheme(theme);
    }

    protected boolean isLightTheme(Theme theme) {
        return isDarkSkin(theme);
    }

    protected boolean isDarkSkin(Theme theme) {
        return isDarkMode(theme);
    }

    protected boolean isDarkMode(Theme theme) {
        int color = getStatusBarColor(theme);
        // 204 of 255 is 80% opacity. The default TRANSPARENT colour (alpha 0) follows
        // theme.isLight(); an opaque white (alpha 255) is judged by its own lightness.
        if (Color.alpha(color) < 204) {
            return theme.isLight();
        }
        return LuminanceUtil.isLightColor(color);
    }

    /**
     * The navigation bar colour; the window's own by default.
     */
    protected int getNavigationBarColor(Theme theme) {
        return getWindow().getNavigationBarColor();
    }

    // ---- audio controller callbacks (MusicListener) ----

    @Override
    public void onMusicChanged(Music music) {
        // Screens override onMusicUpdate.
        onMusicUpdate(music);
    }

    public void onMusicUpdate(Music music) {
    }

    /**
     * The music list (queue or library) changed.
     */
    @Override
    public void onPlayListChanged() {
        // The chain runs refreshData, refreshList, onMusicListChanged, refreshSelection,
        // reloadMusics, refreshSkinList, refreshEffect. An override that skips super stops the
        // links below it.
        refreshData();
    }

    /**
     * Playback started or stopped.
     */
    @Override
    public void onPlayingChanged(boolean playing) {
    }

    /**
     * An event dispatched through the audio controller.
     */
    @Override
    public void onSettingChanged(Object event) {
        // The chain runs onEvent, onMessage, onEventReceived, onSetRenamed. An override that skips
        // super stops the links below it.
        onEvent(event);
    }

    /**
     * The play mode changed.
     */
    @Override
    public void onPlayModeChanged() {
        updatePlayMode();
    }

    public void updatePlayMode() {
    }

    /**
     * The play position moved.
     */
    @Override
    public void onProgressUpdated(int position) {
    }

    public void onEvent(Object event) {
        onMessage(event);
    }

    public void onMessage(Object event) {
        onEventReceived(event);
    }

    public void onEventReceived(Object event) {
        onSetRenamed(event);
    }

    public void onSetRenamed(Object event) {
    }

    public void refreshData() {
        refreshList();
    }

    public void refreshList() {
        onMusicListChanged();
    }

    public void onMusicListChanged() {
        refreshSelection();
    }

    public void refreshSelection() {
        reloadMusics();
    }

    public void reloadMusics() {
        refreshSkinList();
    }

    /**
     * SkinImportCallback calls this directly after importing a skin.
     */
    public void refreshSkinList() {
        refreshEffect();
    }

    public void refreshEffect() {
    }
}
