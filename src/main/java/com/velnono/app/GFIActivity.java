package com.velnono.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities; each subclass names itself in TAG for its log lines.
 */
public class GFIActivity extends FragmentActivity
{
    /**
     * Holds the base name until a subclass's onCreate overwrites it.
     */
    protected String TAG = GFIActivity.class.getSimpleName();
}
