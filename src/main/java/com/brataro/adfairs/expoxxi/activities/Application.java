/*
 * Sets up process-wide services once when the app process starts: a static context, image loading
 * defaults, event bus registration, the tracker's visitor token and crash reporting through Fabric
 * with Crashlytics. getContext hands the stored context to code that has none of its own, so it
 * returns null before onCreate runs and after onTerminate clears it.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.content.Context;

import com.velvaza.secretsauce.Settings;
import com.crashlytics.android.Crashlytics;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

public class Application extends com.activeandroid.app.Application {

    private static final String TAG = "Application TestD";

    private static Context mContext;

    public static final String LIGHT_FONT = "latolight.ttf";

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        Settings.set(this, false, 0, null, null, null);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.white)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // The loader must be initialized here before any displayImage call, such as those in
        // FairsAdapter; the defaults show a white placeholder while loading and cache images in
        // memory and on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        BusProvider.getInstance().register(this);

        // Copies the visitor token from LoginManager into the tracker at startup.
        AdfairsTracker.getInstance().setToken(LoginManager.getVisitorToken());

        setUpFabric();
    }

    private void setUpFabric() {
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(false)
                .build();
        Fabric.with(fabric);
    }

    @Override
    public void onTerminate() {
        mContext = null;
        BusProvider.getInstance().unregister(this);
        super.onTerminate();
    }

    public static Context getContext(){
        return mContext;
    }
}
