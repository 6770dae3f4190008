/** Stand-in for Fabric's Kit: the base type of what Fabric.with is given. */
package io.fabric.sdk.android;

public abstract class Kit {
}
