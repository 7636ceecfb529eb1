// Stand-in for Fabric (a crash-reporting service's kit loader): a kit handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
