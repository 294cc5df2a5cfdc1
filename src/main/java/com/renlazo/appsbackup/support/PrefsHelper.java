/*
 * Reads and writes single values in one preferences file named after this class's fully qualified
 * name, opening it in private, multi-process mode on every call. Missing keys read as false or as
 * an empty string. putStringPref commits synchronously, so the value is stored when it returns.
 */
package com.renlazo.appsbackup.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Implementing StoragePaths only brings its path arrays into scope as inherited constants.
 */
public class PrefsHelper implements StoragePaths {
    public static final String PREFS_NAME = PrefsHelper.class.getName();

    public static boolean getBooleanPref(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean(key, false);
    }

    public static void putStringPref(String key, String value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);

        editor.commit();
    }

    public static String getStringPref(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return prefs.getString(key, "");
    }
}
