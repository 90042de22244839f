/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK), which no registry serves; the
 * real service (crash reports sent to Fabric's servers) can't be had here. A plain stand-in that
 * lets the app's code run (Application, SplashActivity): with(...) and the Builder keep a shared
 * instance and send nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sInstance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        return with(new Fabric());
    }

    /** Makes the given instance the shared one, unless one was set up already. */
    public static synchronized Fabric with(Fabric fabric) {
        if (sInstance == null) {
            sInstance = fabric;
        }
        return sInstance;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
