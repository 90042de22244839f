/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK), which no registry serves;
 * its crash-report service can't be had here. A plain stand-in that lets the app's code run
 * (Application, SplashActivity): the kit handed to Fabric; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
