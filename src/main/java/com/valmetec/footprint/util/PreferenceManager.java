package com.valmetec.footprint.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings such as the accepted "protocol" flag.
 */
public class PreferenceManager {

    private static final String FILE_NAME = "footprint.config";

    private static final PreferenceManager INSTANCE = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return UIUtil.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * Nothing is stored until the caller calls commit() or apply() on the returned editor.
     */
    public SharedPreferences.Editor put(String key, boolean value) {
        return prefs().edit().putBoolean(key, value);
    }
}
