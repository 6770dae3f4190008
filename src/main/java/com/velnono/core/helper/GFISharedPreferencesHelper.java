/*
 * A static front end to SharedPreferencesHelper that fixes the context to the application instance
 * and the preferences file name to the application ID, so callers pass only a key and a value.
 * Each typed get and put forwards one-to-one to the base class with those two values. The key
 * constants and format strings name the entries kept there. appOpened keeps a running launch count
 * through getInt and putInt.
 */
package com.velnono.core.helper;

import com.velnono.BuildConfig;
import com.velnono.GFIApplication;

public class GFISharedPreferencesHelper extends SharedPreferencesHelper
{
    /**
     * Logger TAG
     */
    private static final String TAG = GFISharedPreferencesHelper.class.getSimpleName();

    //===============================
    // Shared preferences private vars
    //===============================

    private static final String APP_NAME = BuildConfig.APPLICATION_ID;

    // App opening counter
    public static final String TIME_APP_OPENED = "time_app_opened";

    // Bluetooth alerts
    public static final String BLUETOOTH_POPUP_SHOWN = "bluetooth_popup_shown";
    /**
     * Callers read and write through these key names, so renaming one leaves the value stored
     * under the old name unread.
     */
    public static final String BLUETOOTH_POPUP_COUNT = "bluetooth_popup_count";

    public static void appOpened()
    {
        // The count starts from 0 when absent, so the first launch stores 1 and the tenth stores
        // 10.
        GFISharedPreferencesHelper.putInt(TIME_APP_OPENED, GFISharedPreferencesHelper.getInt(TIME_APP_OPENED, 0) + 1);
    }

    public static int getTimeAppOpened()
    {
        return getInt(TIME_APP_OPENED, 0);
    }

    /**
     * Today category enabled
     */
    public static final String TODAY_CATEGORY_FORMAT = "%s_activated";
    /**
     * Both formats take one string in place of %s; for example, an id "abc" yields "abc_activated"
     * or "abc_triggered".
     */
    public static final String TRIGGERED_FORMAT = "%s_triggered";

    //===============================
    // Shared preferences methods
    //===============================

    public static Boolean getBoolean(String key, Boolean defaultValue)
    {
        return SharedPreferencesHelper.getBoolean(GFIApplication.getInstance(), APP_NAME, key, defaultValue);
    }
    public static void putBoolean(String key, Boolean value)
    {
        SharedPreferencesHelper.putBoolean(GFIApplication.getInstance(), APP_NAME, key, value);
    }

    public static Float getFloat(String key, Float defaultValue)
    {
        return SharedPreferencesHelper.getFloat(GFIApplication.getInstance(), APP_NAME, key, defaultValue);
    }
    public static void putFloat(String key, Float value)
    {
        SharedPreferencesHelper.putFloat(GFIApplication.getInstance(), APP_NAME, key, value);
    }

    /**
     * Unlike the Boolean, Float and Long pairs, the int pair uses a primitive, so its default
     * cannot be null.
     */
    public static int getInt(String key, int defaultValue)
    {
        return SharedPreferencesHelper.getInt(GFIApplication.getInstance(), APP_NAME, key, defaultValue);
    }
    public static void putInt(String key, int value)
    {
        SharedPreferencesHelper.putInt(GFIApplication.getInstance(), APP_NAME, key, value);
    }

    public static Long getLong(String key, Long defaultValue)
    {
        return SharedPreferencesHelper.getLong(GFIApplication.getInstance(), APP_NAME, key, defaultValue);
    }
    public static void putLong(String key, Long value)
    {
        SharedPreferencesHelper.putLong(GFIApplication.getInstance(), APP_NAME, key, value);
    }

    public static String getString(String key, String defaultValue)
    {
        return SharedPreferencesHelper.getString(GFIApplication.getInstance(), APP_NAME, key, defaultValue);
    }
    public static void putString(String key, String value)
    {
        SharedPreferencesHelper.putString(GFIApplication.getInstance(), APP_NAME, key, value);
    }
    /**
     * Forwards the removal with the same application context and file name as the getters and
     * setters.
     */
    public static void remove(String key)
    {
        SharedPreferencesHelper.remove(GFIApplication.getInstance(), APP_NAME, key);
    }
}
