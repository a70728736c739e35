/*
 * Wraps one SharedPreferences file, opened once per instance through the application context, and
 * passes reads and writes to it. Each single-key write opens its own editor and commits it with
 * apply. putValues and removeKeys instead gather many keys in one editor, so those keys land
 * together in one apply.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

/**
 * A named SharedPreferences store. Writes are applied asynchronously.
 */
public class BasePreferences {
    private final SharedPreferences preferences;

    public BasePreferences(String name) {
        // MODE_PRIVATE keeps the file to this app; the application context must already be
        // available when a store is built.
        preferences = AppContext.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        // Tells a stored key from an absent one, which the getters' defaults hide.
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        // The getters return def when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once, so a get right after sees the new value even
        // before the disk write is done.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        // Same as putBoolean.
        putBoolean(key, value);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        // Same as putInt.
        putInt(key, value);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return preferences.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Writes all values in one edit, each by its type (Boolean, Integer, Long, Float, else as a
     * String); a null value removes its key.
     */
    public void putValues(Map<String, Object> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A null can't be typed, so its key is removed instead of stored.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Any other type is stored as its toString text and must be read back with
                // getString; for example, a Double 1.5 becomes "1.5".
                editor.putString(key, value.toString());
            }
        }
        // Nothing written in the loop takes effect until this single apply.
        editor.apply();
    }

    public void removeKeys(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            // Removing a key that was never stored is no error; an empty keys array applies an
            // empty edit.
            editor.remove(key);
        }
        editor.apply();
    }
}
