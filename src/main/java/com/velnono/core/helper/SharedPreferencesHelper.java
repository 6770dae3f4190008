/*
 * Each call opens the named file with MODE_PRIVATE and does one read or one edit. Puts and remove
 * go through apply, which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a put already sees the new value. Boolean, Float and Long
 * check contains before reading so that a null default can come back. int and String pass the
 * default straight to the platform getter.
 */
package com.velnono.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to a named private preferences file. The boxed getters answer defaultValue when
 * the key is absent, so a null default is returned as it is.
 */
public class SharedPreferencesHelper
{
    /**
     * Logger TAG
     */
    private static final String TAG = SharedPreferencesHelper.class.getSimpleName();

    private static SharedPreferences getPreferences(Context context, String fileName)
    {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(Context context, String fileName, String key, Boolean defaultValue)
    {
        SharedPreferences preferences = getPreferences(context, fileName);
        // The false given here is never returned, since the key is known to exist. A key stored
        // with another type throws ClassCastException.
        return preferences.contains(key) ? Boolean.valueOf(preferences.getBoolean(key, false)) : defaultValue;
    }

    public static void putBoolean(Context context, String fileName, String key, Boolean value)
    {
        // value must not be null: it is unboxed for putBoolean, and the same holds for putFloat
        // and putLong.
        getPreferences(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static Float getFloat(Context context, String fileName, String key, Float defaultValue)
    {
        SharedPreferences preferences = getPreferences(context, fileName);
        return preferences.contains(key) ? Float.valueOf(preferences.getFloat(key, 0f)) : defaultValue;
    }

    public static void putFloat(Context context, String fileName, String key, Float value)
    {
        getPreferences(context, fileName).edit().putFloat(key, value).apply();
    }

    /**
     * Primitive int: a missing key yields defaultValue, so no null default is possible here.
     */
    public static int getInt(Context context, String fileName, String key, int defaultValue)
    {
        return getPreferences(context, fileName).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String fileName, String key, int value)
    {
        getPreferences(context, fileName).edit().putInt(key, value).apply();
    }

    public static Long getLong(Context context, String fileName, String key, Long defaultValue)
    {
        SharedPreferences preferences = getPreferences(context, fileName);
        return preferences.contains(key) ? Long.valueOf(preferences.getLong(key, 0L)) : defaultValue;
    }

    public static void putLong(Context context, String fileName, String key, Long value)
    {
        getPreferences(context, fileName).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String fileName, String key, String defaultValue)
    {
        // A missing key returns defaultValue as is, including null.
        return getPreferences(context, fileName).getString(key, defaultValue);
    }

    public static void putString(Context context, String fileName, String key, String value)
    {
        getPreferences(context, fileName).edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is absent changes nothing.
     */
    public static void remove(Context context, String fileName, String key)
    {
        getPreferences(context, fileName).edit().remove(key).apply();
    }
}
