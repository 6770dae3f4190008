package com.velnono.core.helper;

import android.view.View;

public class ViewUtils
{
    /**
     * Logger TAG
     */
    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * When text is null or empty, sets the views to GONE and answers true. Otherwise answers false
     * and leaves the views as they are.
     */
    public static boolean hideViewsIfEmptyText(String text, View... views)
    {
        if (text != null && !text.isEmpty())
        {
            return false;
        }
        // A null array and null entries are skipped, so callers may pass optional views without
        // checking them first.
        if (views != null)
        {
            for (View view : views)
            {
                if (view != null)
                {
                    view.setVisibility(View.GONE);
                }
            }
        }
        return true;
    }
}
