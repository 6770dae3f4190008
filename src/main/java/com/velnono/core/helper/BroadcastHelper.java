package com.velnono.core.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velnono.GFIApplication;

/**
 * Local (in-process) broadcasts, sent through the application context.
 */
public class BroadcastHelper
{
    /**
     * Logger TAG
     */
    private static final String TAG = BroadcastHelper.class.getSimpleName();

    /**
     * Action of the broadcast sent when the web radio stream is prepared and can be played.
     */
    public static final String WEB_RADIO_READY = "com.velnono.WEB_RADIO_READY";

    public static void sendWebRadioReady()
    {
        // The application context lets a service send this with no activity; only receivers
        // registered through LocalBroadcastManager in this process hear it.
        LocalBroadcastManager.getInstance(GFIApplication.getInstance()).sendBroadcast(new Intent(WEB_RADIO_READY));
    }
}
