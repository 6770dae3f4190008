/** Stand-in for the Facebook SDK's AppEventsLogger: remembers that activateApp ran. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
    private static boolean activated;

    private AppEventsLogger() {}

    public static void activateApp(Context context) { activated = true; }

    /** Host side: whether activateApp has run. */
    public static boolean isActivated() { return activated; }
}
