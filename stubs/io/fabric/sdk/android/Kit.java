// Stand-in for io.fabric.sdk.android.Kit: the base of a Fabric kit.
package io.fabric.sdk.android;

public abstract class Kit {
}
