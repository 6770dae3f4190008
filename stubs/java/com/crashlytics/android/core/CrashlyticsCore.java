/** Stand-in for Crashlytics' CrashlyticsCore: only holds the disabled flag its Builder is given. */
package com.crashlytics.android.core;

public final class CrashlyticsCore {
    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) { this.disabled = disabled; }

    public boolean isDisabled() { return disabled; }

    public static final class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) { this.disabled = disabled; return this; }
        public CrashlyticsCore build() { return new CrashlyticsCore(disabled); }
    }
}
