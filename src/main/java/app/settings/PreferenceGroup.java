/*
 * Builds the settings screen's fixed set of eleven preference controllers and passes each
 * lifecycle, theme and event call to every controller in construction order. Each controller looks
 * up its views from the activity when it is constructed, so the group must be created after the
 * activity's layout is in place.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import skin.Theme;

public class PreferenceGroup {

    private final List items = new ArrayList<>();

    public PreferenceGroup(BaseActivity activity) {
        items.add(new PlaybackPreferenceController(activity));
        items.add(new FadePreference(activity));
        items.add(new LyricsPreferenceController(activity));
        items.add(new ReplayGainPreference(activity));
        items.add(new EqualizerPreferenceController(activity));
        items.add(new FolderPreferenceController(activity));
        items.add(new LockScreenPreferenceController(activity));
        items.add(new NotificationPreferenceController(activity));
        items.add(new OtherPreferences(activity));
        items.add(new PlaylistPreference(activity));
        items.add(new AppearancePreferenceController(activity));
    }

    public void onEvent(Object message) {
        for (Object item : items) {
            ((PreferenceController) item).onEvent(message);
        }
    }

    /**
     * Forwards to each controller's onPause; in OtherPreferences, that is where the GiftManager
     * listener is removed.
     */
    public void onDestroy() {
        for (Object item : items) {
            ((PreferenceController) item).onPause();
        }
    }

    public void onRestart() {
        // Restart is forwarded as onStart to each controller.
        for (Object item : items) {
            ((PreferenceController) item).onStart();
        }
    }

    public void onResume() {
        for (Object item : items) {
            ((PreferenceController) item).onResume();
        }
    }

    /**
     * Theme changes arrive as onStateChanged, which FadePreference uses to recolor its seek bar.
     */
    public void onThemeChanged(Theme theme) {
        for (Object item : items) {
            ((PreferenceController) item).onStateChanged(theme);
        }
    }
}
