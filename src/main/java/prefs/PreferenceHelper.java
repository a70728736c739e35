package prefs;

import java.util.Map;

/**
 * Reads and writes one preferences store, given by name or as a store.
 */
public class PreferenceHelper {
    private final BasePreferences preferences;

    public PreferenceHelper(BasePreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each helper made by name wraps a new BasePreferences over the same named file.
     */
    public PreferenceHelper(String name) {
        this(new BasePreferences(name));
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.putInt(key, value);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.putString(key, value);
    }

    /**
     * Writes the values and removes the given keys, for example a legacy key that the new values
     * replace.
     */
    public void putAll(Map<String, Object> values, String... removeKeys) {
        preferences.putValues(values);
        // Values first, removals second, as two separate edits. A key in both ends up removed.
        preferences.removeKeys(removeKeys);
    }
}
