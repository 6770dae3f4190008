/** Stand-in for Flurry analytics' FlurryAgent: events are only written to the log. */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {}

    public static void logEvent(String event) { Log.d("FlurryAgent", event); }
    public static void logEvent(String event, Map<String, String> params) {
        Log.d("FlurryAgent", event + " " + params);
    }
}
