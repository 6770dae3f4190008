/** Stand-in for the Facebook SDK's FacebookSdk: remembers that sdkInitialize ran. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {}

    public static void sdkInitialize(Context context) { initialized = true; }

    /** Host side: whether sdkInitialize has run. */
    public static boolean isInitialized() { return initialized; }
}
