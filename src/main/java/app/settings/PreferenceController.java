/*
 * Base for the settings controllers. It holds the activity the rows live in and provides empty
 * lifecycle, event and theme hooks, which the subclasses override while calling super first.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import skin.Theme;

public abstract class PreferenceController {
    protected final BaseActivity activity;

    public PreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onEvent(Object event) {
    }

    public void onStart() {}

    public void onStateChanged(Theme theme) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
