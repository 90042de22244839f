/*
 * Holds the search state behind the activity: the opened and valid fair lists loaded through
 * LoadFairsRunnable, the current query, and the id of the newest remote search. filterFairs
 * decides for each query whether to filter in memory or start a SearchFairsRunnable. Bus events
 * bring results back through onFairsLoaded and onSearchFairFinishedEvent. onResume must run before
 * any results can arrive, since it registers on the bus and starts the load.
 */
package com.brataro.adfairs.expoxxi.adfairs.search;

import android.content.Context;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.SearchFairFinishedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter {

    private static final String TAG = "SearchPresenter Testd";
    private SearchFairViewInterface mView;
    private List<FairEvent> mVisitedFairs;
    private List<FairEvent> mAllFairs;
    private List<FairEvent> mFilteredFairs;
    private String mLastSearchId;
    private CharSequence mSearchSequence;
    private boolean mRecentlyViewedMode;


    public SearchPresenter(SearchFairViewInterface view) {
        mView = view;
        mRecentlyViewedMode = true;
    }

    /**
     * Example in recently viewed mode: empty text lists all opened fairs, "a" keeps the opened
     * fairs whose lower-cased title contains "a", and "ab" starts a remote search. Outside that
     * mode any non-empty text goes to a remote search.
     */
    public void filterFairs(CharSequence c) {
        mSearchSequence = c;
        mFilteredFairs = new ArrayList<>();


        if (c == null || c.length() == 0) {
            if (mRecentlyViewedMode && mVisitedFairs != null) {
                mFilteredFairs.addAll(mVisitedFairs);
            } else if (mAllFairs != null) {
                mFilteredFairs.addAll(mAllFairs);
            }
            mView.displayFairs(mFilteredFairs);
        } else if (c.length() > 0 && c.length() < 2 && mRecentlyViewedMode) {
            // a single character only filters the locally visited fairs
            String search = c.toString().toLowerCase();
            if (mVisitedFairs != null) {
                for (FairEvent fairEvent : mVisitedFairs) {
                    if (fairEvent.title.toLowerCase().contains(search)) {
                        mFilteredFairs.add(fairEvent);
                    }
                }
            }

            mView.displayFairs(mFilteredFairs);
        } else {
            String search = c.toString().toLowerCase();

            showLoading();
            SearchFairsRunnable runnable = new SearchFairsRunnable(search);
            // Only this newest id is accepted when results come back, so slower earlier searches
            // are ignored.
            mLastSearchId = runnable.getRequestId();
            ExecutorProvider.getInstance().execute(runnable);
        }
    }


    @Subscribe
    public void onFairsLoaded(FairsLoadedEvent event) {
        if (mView != null) {
            mAllFairs = event.allFairs;
            mVisitedFairs = event.visitedFairs;
            mView.hideLoading();
            filterFairs(mSearchSequence);
        }
    }

    public void onPause() {
        BusProvider.getInstance().unregister(this);
    }

    public void onResume() {
        // Clearing the id discards any search still running from before the pause.
        mLastSearchId = null;
        BusProvider.getInstance().register(this);
        mView.showLoading();
        loadFairs();
    }

    private void loadFairs() {
        mView.showLoading();
        LoadFairsRunnable runnable = new LoadFairsRunnable();

        ExecutorProvider.getInstance().execute(runnable);
    }

    public void onFairClicked(Context context, FairEvent fairEvent) {
        if (context != null && fairEvent != null) {
            // A fair not yet opened gets a FairStatus marked opened and saved, plus its rotators,
            // so the next click skips this step. Either way the fair is opened.
            if (fairEvent.status == null || !fairEvent.status.wasOpened) {
                //Mark as opened
                new FairStatus(fairEvent);
                fairEvent.status.wasOpened = true;
                fairEvent.status.save();


                Rotator.save(fairEvent.rotators, fairEvent.fairEventID);
            }


            mView.openFair(fairEvent.fairEventID);
        }
    }

    @Subscribe
    public void onSearchFairFinishedEvent(SearchFairFinishedEvent event) {
        // Events from older searches fail this check and are dropped without touching the view.
        if (event.uuid.equals(mLastSearchId)) {
            hideLoading();
            if (event.success) {
                mView.displayFairs(event.list);
            } else {
                showConnectionError();
            }
        }
    }

    private void showLoading() {
        if (mView != null) mView.showLoading();
    }

    private void hideLoading() {
        if (mView != null) mView.hideLoading();
    }

    private void showConnectionError() {
        if (mView != null) mView.showConnectionError();
    }


    /**
     * Switching the mode reruns the current query at once under the new rules.
     */
    public void setRecentlyViewedMode(boolean searchMode) {
        mRecentlyViewedMode = searchMode;
        filterFairs(mSearchSequence);
    }

    public boolean isRecentlyViewedMode() {
        return mRecentlyViewedMode;
    }
}
