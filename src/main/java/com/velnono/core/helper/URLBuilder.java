/*
 * Builds the share address for a voucher from the app id string resource and the voucher id,
 * always with English as the language parameter.
 */
package com.velnono.core.helper;

import com.velnono.GFIApplication;
import com.velnono.R;

public class URLBuilder
{
    /**
     * Logger TAG
     */
    private static final String TAG = URLBuilder.class.getSimpleName();

    public static String shareVoucher(String voucherId)
    {
        return "cms.venueguide.example/share/" + GFIApplication.getInstance().getString(R.string.gfi_app_id) + "/voucher/" + voucherId + "?lang=en";
    }
}
