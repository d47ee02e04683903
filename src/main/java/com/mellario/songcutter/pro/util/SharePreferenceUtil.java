/*
 * Stores and reads boolean flags in the app's private "configure" SharedPreferences file through
 * the application context.
 */
package com.mellario.songcutter.pro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellario.songcutter.pro.MyApplication;

public class SharePreferenceUtil {
    private static String prefName = "configure";
    public static void saveBoolean(String key, boolean value) {
        SharedPreferences mPreferences = MyApplication.getAppContext().getSharedPreferences(SharePreferenceUtil.prefName,
                 Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background. The new value is visible to loadBoolean right
        // away.
        editor.apply();
    }



    public static boolean loadBoolean(String key) {
        SharedPreferences mPreferences =
                MyApplication.getAppContext().getSharedPreferences(SharePreferenceUtil.prefName,
                        Context.MODE_PRIVATE);
        // Keys that were never saved read as false.
        return mPreferences.getBoolean(key, false);
    }
}
