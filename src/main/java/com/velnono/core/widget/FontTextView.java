package com.velnono.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A TextView in the font of an asset, e.g. "fonts/GlobalRegular.ttf".
 */
public class FontTextView extends TextView
{
    public FontTextView(Context context, String fontAssetPath)
    {
        super(context);
        // Each view loads the font anew. A missing asset throws a RuntimeException.
        setTypeface(Typeface.createFromAsset(context.getAssets(), fontAssetPath));
    }
}
