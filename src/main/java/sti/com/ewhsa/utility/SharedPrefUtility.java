/*
 * Thin wrapper over a Tray AppPreferences store built from the application context each time, plus
 * the key names used with it.
 */
package sti.com.ewhsa.utility;

import net.grandcentrix.tray.AppPreferences;

public class SharedPrefUtility {
    public static final String CURRENT_USER_KEY = "CURRENT_USER";
    public static final String LATEST_OBSERVATIONS_ZIP = "LATEST_OBSERVATIONS_ZIP";
    public static final Integer LATEST_AQI = 0;
    public static final String RAN_SURVEY_ORDER = "RAN_SURVEY_ORDER";

    public static AppPreferences getSharedPreferences() {
        return new AppPreferences(EWHSAApplication.getContext());
    }

    /**
     * Returns the same kind of object as getSharedPreferences; writes go through its put and
     * remove with no separate commit step in this code.
     */
    public static AppPreferences getSharedPreferencesEditor() {
        return getSharedPreferences();
    }

    public static void put(String key, Object value) {
        AppPreferences editor = getSharedPreferencesEditor();

        // Stores by runtime type; a null value or any other type, such as a Double, is ignored
        // without a write.
        if(value instanceof String)
            editor.put(key, (String)value);
        else if(value instanceof Integer)
            editor.put(key, (Integer)value);
        else if(value instanceof Float)
            editor.put(key, (Float)value);
        else if(value instanceof Boolean)
            editor.put(key, (Boolean)value);
        else if(value instanceof Long)
            editor.put(key, (long)value);
    }

    public static Boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public static void remove(String key) {
        getSharedPreferencesEditor().remove(key);
    }

}
