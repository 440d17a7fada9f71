/*
 * Wraps one private SharedPreferences file, dalterio_sdk_prefs, with protected static put and get
 * overloads for strings, booleans and ints, for subclasses to build on. Writes use apply, which
 * updates memory at once and writes to disk asynchronously, so a get right after a put already
 * sees the new value.
 */
package com.dalterio.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class PrefsBase {
    private static final String PREFS_NAME = "dalterio_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    protected static void putValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    protected static void putValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    protected static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    protected static boolean getValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * Reading a key that was stored with a different type makes SharedPreferences throw
     * ClassCastException.
     */
    protected static int getValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }
}
