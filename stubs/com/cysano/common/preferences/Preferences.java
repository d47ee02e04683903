// Stand-in for the maker's common library's preferences: a key-value store on SharedPreferences.
// getValue returns the stored value in the type it was stored, or the default when absent.
// The context comes from Common.init and is looked up at each call, not at construction.
package com.cysano.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysano.common.Common;

public class Preferences {

    private static final String FILE_NAME = "common_preferences";
    private static final Preferences INSTANCE = new Preferences();

    private Preferences() {
    }

    public static Preferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = Common.getContext();
        if (context == null) {
            throw new IllegalStateException("Preferences used before Common.init(Context)");
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public Object getValue(String key, Object def) {
        Object value = prefs().getAll().get(key);
        return value != null ? value : def;
    }

    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            throw new IllegalArgumentException("Unsupported preference type: " + value.getClass().getName());
        }
        editor.apply();
    }
}
