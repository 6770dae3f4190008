package com.velnono.core.beacon;

import android.content.Context;
import android.content.Intent;

import com.velnono.app.WebViewActivity;
import com.velnono.app.city_guide.MsCityGuideDetailFragmentActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.notifications.ExtraBundle;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreType;

/**
 * Turns what a push or a beacon carries into the screen it opens.
 */
public class GFINotificationHandler
{
    private static final String TAG = GFINotificationHandler.class.getSimpleName();

    /**
     * POI opens the detail of the place with that id, URL the web view of that address; null when
     * nothing matches.
     */
    public static Intent getContentIntent(Context context, ExtraBundle extraBundle)
    {
        // A URL push with no address falls through to the POI check and then to null.
        if (extraBundle.getType() == ExtraBundle.ExtraBundleType.URL && extraBundle.getUrlStr() != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", extraBundle.getUrlStr());
            return intent;
        }
        // DataManager is null until content has been loaded; no place can match then.
        if (extraBundle.getType() == ExtraBundle.ExtraBundleType.POI && DataManager.getInstance() != null) {
            // The id is tried in every explore type in enum order; the first type holding it wins.
            for (ExploreType exploreType : ExploreType.values()) {
                ExploreObject exploreObject = DataManager.getInstance().getExploreObjectForExploreType(exploreType, extraBundle.getItemID());
                if (exploreObject != null) {
                    Intent intent = new Intent(context, MsCityGuideDetailFragmentActivity.class);
                    // Extras read by the detail screen: the id and the ExploreType it was found
                    // under.
                    intent.putExtra("PARAM_ID", exploreObject.getId());
                    intent.putExtra("PARAM_TYPE", exploreType);
                    return intent;
                }
            }
        }
        return null;
    }
}
