/*
 * Wraps one app-private preferences file named xmatou behind a static get and set that dispatch on
 * the runtime type of the default or value. init must run before either one, since both use the
 * static sp it assigns.
 */
package com.velrerio.xmatou.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储，App.onCreate calls init before any screen reads it.
 */
public class SharedPreferencesUtils {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("xmatou", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value of the default's type, or the default when nothing is stored.
     */
    public static Object get(String key, Object def) {
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        }
        // Any default other than the four types above must be a String or null; another type
        // throws ClassCastException on this cast.
        return sp.getString(key, (String) def);
    }

    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their toString text and can be read back only as strings.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        editor.apply();
    }
}
