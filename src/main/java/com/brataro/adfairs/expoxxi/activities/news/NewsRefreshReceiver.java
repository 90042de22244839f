/*
 * Connects the adfairs.refresh_news_list local broadcast to a NewsLoader. The constructor
 * registers the receiver with the loader's context, and NewsLoader.onReset unregisters it.
 */
package com.brataro.adfairs.expoxxi.activities.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import timber.log.Timber;

public class NewsRefreshReceiver extends BroadcastReceiver {

    private final static String TAG = "NewsRefreshReceiver";

    private final NewsLoader mLoader;

    public NewsRefreshReceiver(NewsLoader loader) {

        mLoader = loader;

        IntentFilter filter = new IntentFilter("adfairs.refresh_news_list");

        Context context = mLoader.getContext();

        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);

        Timber.d("Registered NewsRefreshReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("onReceive");
        // onContentChanged forces a reload if the loader is started; otherwise it marks the
        // content as changed so the next start reloads.
        mLoader.onContentChanged();
    }
}
