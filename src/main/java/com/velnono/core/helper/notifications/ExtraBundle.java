package com.velnono.core.helper.notifications;

/**
 * What a notification opens: a point of interest (itemID) or a web page (urlStr).
 */
public class ExtraBundle
{
    /**
     * Logger TAG
     */
    private static final String TAG = ExtraBundle.class.getSimpleName();

    public enum ExtraBundleType
    {
        POI, URL
    }

    /**
     * Final fields, so a bundle never changes after construction; nothing checks that the field
     * matching the type is set.
     */
    private final ExtraBundleType mType;
    private final String mItemID;
    private final String mUrlStr;

    public ExtraBundle(ExtraBundleType type, String itemID, String urlStr)
    {
        mType = type;
        mItemID = itemID;
        mUrlStr = urlStr;
    }

    public ExtraBundleType getType()
    {
        return mType;
    }

    public String getItemID()
    {
        return mItemID;
    }

    public String getUrlStr()
    {
        return mUrlStr;
    }
}
