package skin;

import android.content.Context;

import app.theme.ThemeAware;
import executor.BackgroundExecutor;
import loader.LoadCallback;
import util.AppContext;
import util.MainThread;

/**
 * Keeps the current theme: the saved one is read and loaded on first use (the default theme
 * stands in when it cannot be loaded), and a new one is saved and announced through the
 * subclass.
 */
public abstract class BaseThemeFactory {
    private Theme currentTheme;
    private OnThemeChangedListener listener;

    /**
     * Told after the subclass announced a new theme; ThemeManager restyles its registered views
     * here.
     */
    public interface OnThemeChangedListener {
        void onThemeChanged(Theme theme);
    }

    /**
     * The default tag styling, used when a screen leaves a tag alone.
     */
    public abstract ThemeAware getThemeAware();

    public abstract Theme getDefaultTheme();

    /**
     * Reads the saved theme; it is not loaded yet.
     */
    protected abstract Theme loadTheme();

    protected abstract void saveTheme(Theme theme);

    public abstract void notifyThemeChanged(Theme theme);

    /**
     * Loads the groups of themes to choose from and hands them to callback.
     */
    public abstract void loadThemes(Context context, boolean forceReload, LoadCallback callback);

    public void loadThemeGroups(Context context, boolean forceReload, LoadCallback callback) {
        loadThemes(context, forceReload, callback);
    }

    public void setOnThemeChangedListener(OnThemeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized, so two first callers cannot both load the saved theme.
     */
    public synchronized Theme getCurrentTheme() {
        if (currentTheme == null) {
            Context context = AppContext.getInstance().getApplication();
            Theme theme = loadTheme();
            // Loading reads pictures, so the first call is slow and is best kept off the UI
            // thread.
            if (!theme.load(context)) {
                theme = getDefaultTheme();
                // The default theme's own load result is ignored; it becomes current either way.
                theme.load(context);
                if (theme instanceof AbstractTheme) {
                    ((AbstractTheme) theme).defaultTheme = true;
                }
            }
            currentTheme = theme;
        }
        return currentTheme;
    }

    public Theme getTheme() {
        return getCurrentTheme();
    }

    /**
     * Makes theme current; save stores it as the chosen theme, notify announces it (on the main
     * thread).
     */
    public void setTheme(Theme theme, boolean save, boolean notify) {
        // Only the field is guarded; saving and announcing run outside the lock.
        synchronized (this) {
            currentTheme = theme;
        }
        if (save) {
            saveTheme(theme);
        }
        if (notify) {
            if (BackgroundExecutor.isMainThread()) {
                announce(theme);
            } else {
                // Listeners restyle views, so they are always told on the main thread.
                MainThread.getInstance().post(() -> announce(theme));
            }
        }
    }

    private void announce(Theme theme) {
        notifyThemeChanged(theme);
        // The subclass hears first, then the listener.
        if (listener != null) {
            listener.onThemeChanged(theme);
        }
    }
}
