/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK), which no registry serves. A plain
 * stand-in that lets the app's code run: the type of the kits (Crashlytics) handed to Fabric.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
