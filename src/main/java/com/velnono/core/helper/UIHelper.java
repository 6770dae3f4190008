package com.velnono.core.helper;

import android.os.Handler;
import android.os.Looper;

public class UIHelper
{
    /**
     * Logger TAG
     */
    private static final String TAG = UIHelper.class.getSimpleName();

    /**
     * Runs the runnable on the main thread after delayMillis milliseconds.
     */
    public static void delayOnUiThread(Runnable runnable, long delayMillis)
    {
        // Binding to the main looper makes this work from any thread, including one without a
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
