/*
 * Loads the stored news of one fair on a background thread, newest date first, and caches the last
 * list so a restarted loader can hand it back at once. onStartLoading reloads when the content has
 * changed or nothing is cached. It also creates a NewsRefreshReceiver whose broadcasts mark the
 * content as changed. onReset drops the cache and unregisters that receiver.
 */
package com.brataro.adfairs.expoxxi.activities.news;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

import com.brataro.adfairs.expoxxi.model.News;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NewsLoader extends AsyncTaskLoader<List<News>> {

    private static final String TAG = "NewsLoader TestD";
    private List<News> mNewsList;

    private long mFairId;

    private NewsRefreshReceiver mNewsReceiver;

    public NewsLoader(Context context, long fairId) {
        super(context);
        mFairId = fairId;
    }

    @Override
    public List<News> loadInBackground() {

        Timber.i("loadInBackground");

        // This local shadows the mNewsList field; the field is only updated in deliverResult.
        List<News> mNewsList = new ArrayList<>();
        // Sorted by date descending, so the newest news comes first.
        mNewsList.addAll(News.getAllByFairId(mFairId, null,"date DESC"));

        return mNewsList;
    }

    @Override
    public void deliverResult(List<News> data) {
        Timber.i("deliverResult");
        if (isReset()) {
            if (data != null) {
                onReleaseResources(data);
            }
        }
        // The old list is released only after the new one has been handed over, so the UI never
        // receives a list that has already been released.
        List<News> oldNewsList = mNewsList;
        mNewsList = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldNewsList != null) {
            onReleaseResources(oldNewsList);
        }
    }

    @Override
    protected void onStartLoading() {
        Timber.i("onStartLoading");
        // While the loader is started, onContentChanged forces a load directly. While it is
        // stopped, it sets the flag that takeContentChanged reads and clears here.
        if (takeContentChanged() || mNewsList == null) {
            forceLoad();
        }

        if (mNewsList != null) {
            deliverResult(mNewsList);
        }

        // Only one receiver exists per loader lifetime. onReset clears it, so the next start
        // registers a fresh one.
        if (mNewsReceiver == null) {
            mNewsReceiver = new NewsRefreshReceiver(this);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(List<News> data) {
        super.onCanceled(data);

        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        Timber.i("onReset");
        super.onReset();
        onStopLoading();
        if (mNewsList != null) {
            onReleaseResources(mNewsList);
            mNewsList = null;
        }

        if (mNewsReceiver != null) {

            // An IllegalArgumentException from unregistering is only logged, and the field is
            // cleared in every case by finally.
            try {

                Timber.d("Unregistering NewsReceiver");
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mNewsReceiver);
            }catch (IllegalArgumentException e) {

                Timber.e("NewsReceiver has already been unregistered!!!");
                e.printStackTrace();
            }finally {
                mNewsReceiver = null;
            }
        }
    }

    protected void onReleaseResources(List<News> data) {
        //nothing to do
    }



}
