// Stand-in for Tray's AppPreferences (not served): a key-value store kept in the app's
// SharedPreferences. Every value is stored as text, so getString reads back any type put.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class AppPreferences {
    private static final String PREFS_NAME = "tray";

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // Real Tray stores values through its own ContentProvider-backed database, shared across
        // processes; here they sit in one private SharedPreferences file.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public String getString(String key) throws ItemNotFoundException {
        if (!prefs.contains(key)) {
            throw new ItemNotFoundException("No value stored for " + key);
        }
        return prefs.getString(key, null);
    }
}
