package core;

import app.core.MusicPreferences;

/**
 * The app's music preferences, under the name the selection screen uses.
 */
public class MusicPreference {

    public static MusicPreferences getInstance() {
        // Returns the same shared object as MusicPreferences; this class keeps no state.
        return MusicPreferences.getInstance();
    }
}
