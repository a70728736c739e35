package prefs;

import util.AppContext;

/**
 * The app's default preferences file, the one PreferenceManager.getDefaultSharedPreferences uses.
 */
public class DefaultPreferences extends BasePreferences {

    public DefaultPreferences() {
        // Both stores share one file only while this name follows the framework's default-file
        // naming.
        super(AppContext.getInstance().getContext().getPackageName() + "_preferences");
    }
}
