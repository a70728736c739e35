package playmode;

import android.content.Context;

import com.eliferun.music.R;

import app.audio.AudioController;
import app.core.MusicPreferences;
import e7.PlayMode;
import util.AppContext;

/**
 * Play mode helpers: the stored value (0 shuffle, 1 repeat all, 2 repeat one; 1 is the default),
 * the cycle the mode buttons follow, and the icon and name of each mode.
 */
public class PlayModeUtil {

    public static PlayMode fromValue(int value) {
        // Stored 0 is the list mode built with 1. Any unknown stored value falls back to repeat
        // all.
        if (value == 0) return PlayMode.of(PlayMode.TYPE_ALL, 1);
        if (value == 2) return PlayMode.of(PlayMode.TYPE_ONE, 0);
        return PlayMode.of(PlayMode.TYPE_ALL, 0);
    }

    public static int toValue(PlayMode mode) {
        // isEnabled is checked before the type, so any enabled mode stores 0, even one of
        // TYPE_ONE.
        if (mode.isEnabled()) return 0;
        return mode.getType() == PlayMode.TYPE_ONE ? 2 : 1;
    }

    public static PlayMode getSavedMode() {
        return fromValue(MusicPreferences.getInstance().getPlayMode());
    }

    public static void save(PlayMode mode) {
        MusicPreferences.getInstance().setPlayMode(toValue(mode));
    }

    /**
     * The mode after the current one: repeat all, then repeat one, then shuffle, then repeat all.
     */
    public static PlayMode getNextMode() {
        int value = toValue(AudioController.getInstance().getAudioMode());
        // Worked cycle on stored values: 1 goes to 2, 2 goes to 0, and 0 goes to 1.
        return fromValue(value == 1 ? 2 : value == 2 ? 0 : 1);
    }

    public static PlayMode nextMode() {
        return getNextMode();
    }

    public static int getModeIcon(PlayMode mode) {
        int value = toValue(mode);
        if (value == 0) return R.drawable.vector_play_mode_shuffle;
        return value == 2 ? R.drawable.vector_play_mode_one : R.drawable.vector_play_mode_list;
    }

    public static int getIconRes(PlayMode mode) {
        return getModeIcon(mode);
    }

    private static int getNameRes(PlayMode mode) {
        int value = toValue(mode);
        if (value == 0) return R.string.play_mode_shuffle;
        return value == 2 ? R.string.play_mode_one : R.string.play_mode_list;
    }

    /**
     * A null context reads the name with the application context.
     */
    public static String getModeName(Context context, PlayMode mode) {
        if (context == null) {
            context = AppContext.get().getContext();
        }
        return context.getString(getNameRes(mode));
    }

    /**
     * The toast shown when the mode changes: the name of the new mode, or "shuffle off" when
     * shuffle is left for the ordered list.
     */
    public static int getChangeMessage(PlayMode oldMode, PlayMode newMode) {
        // Only the step from an enabled mode to stored value 1 says shuffle off. A null old mode
        // just names the new one.
        if (oldMode != null && oldMode.isEnabled() && toValue(newMode) == 1) {
            return R.string.play_mode_shuffle_off;
        }
        return getNameRes(newMode);
    }
}
