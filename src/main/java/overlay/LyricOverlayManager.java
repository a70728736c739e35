package overlay;

import android.content.Context;

import app.core.MusicPreferences;
import desk.DeskLyricManager;
import permission.FloatWindowPermission;

/**
 * The desktop lyric window drawn over other apps: on when the setting is on and the app may draw
 * over other apps.
 */
public class LyricOverlayManager {
    /**
     * The single shared instance, created when the class loads.
     */
    private static final LyricOverlayManager INSTANCE = new LyricOverlayManager();

    public static LyricOverlayManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        DeskLyricManager.getInstance().setDeskLyricShown(enabled);
    }

    public boolean isEnabled(Context context) {
        // Both must hold: the setting alone does not show the window once the permission to draw
        // over other apps is gone.
        return MusicPreferences.getInstance().isShowDesktopLyrics() && FloatWindowPermission.hasPermission(context);
    }
}
