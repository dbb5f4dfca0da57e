/* Stand-in for Fabric (the kit loader of Twitter Kit, not here): one kit that Fabric.with starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
