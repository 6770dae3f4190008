/*
 * Keeps the screen size in pixels in one lazily made instance. initDisplay copies widthPixels and
 * heightPixels from the context's display metrics, and the getters return those stored copies. A
 * later rotation or resize is not seen until initDisplay runs again.
 */
package com.velnono.core.helper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read once by initDisplay (GFIApplication start). Both sizes are 0 until
 * then.
 */
public class DisplayUtil
{
    /**
     * Logger TAG
     */
    private static final String TAG = DisplayUtil.class.getSimpleName();

    private static DisplayUtil sInstance;

    private int mScreenWidth;
    private int mScreenHeight;

    private DisplayUtil()
    {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized DisplayUtil getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DisplayUtil();
        }
        return sInstance;
    }

    public void initDisplay(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    public int getScreenWidth()
    {
        return mScreenWidth;
    }

    public int getScreenHeight()
    {
        return mScreenHeight;
    }
}
