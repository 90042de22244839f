/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK), which no registry serves; the
 * real service (crash reports sent to Fabric's servers) can't be had here. A plain stand-in that
 * lets the app's code run (Application, SplashActivity): with(...) and the Builder record the
 * kits in the shared instance and send nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric sInstance;

    private final Context mContext;
    private final List<Kit> mKits;
    private final boolean mDebuggable;

    private Fabric(Context context, List<Kit> kits, boolean debuggable) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mKits = Collections.unmodifiableList(new ArrayList<Kit>(kits));
        mDebuggable = debuggable;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        return with(new Builder(context).kits(kits).build());
    }

    /** Makes the given instance the shared one, unless one was set up already. */
    public static synchronized Fabric with(Fabric fabric) {
        if (sInstance == null) {
            sInstance = fabric;
        }
        return sInstance;
    }

    public static class Builder {

        private final Context mContext;
        private final List<Kit> mKits = new ArrayList<Kit>();
        private boolean mDebuggable;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder kits(Kit... kits) {
            mKits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            mDebuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(mContext, mKits, mDebuggable);
        }
    }
}
