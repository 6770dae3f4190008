/** Stand-in for the Crashlytics Fabric kit: holds its core (and so the disabled flag); reports nothing. */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
    public final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) { this.core = core; }

    public static final class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) { this.core = core; return this; }
        public Crashlytics build() { return new Crashlytics(core); }
    }
}
