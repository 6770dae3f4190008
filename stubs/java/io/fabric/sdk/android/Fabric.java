/** Stand-in for Fabric's entry point: with() only keeps the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    private Fabric() {}

    public static void with(Context context, Kit... given) { Collections.addAll(kits, given); }

    /** Host side: the kits passed to with() so far. */
    public static List<Kit> getKits() { return Collections.unmodifiableList(kits); }
}
