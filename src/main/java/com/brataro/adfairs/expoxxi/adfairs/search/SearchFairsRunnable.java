/*
 * Runs a remote fair search for one query on a background thread and posts the outcome on the bus
 * as a SearchFairFinishedEvent tagged with this runnable's request id. Before posting, results
 * that match fairs the user has already opened are merged into the stored records and replaced by
 * them. A RetrofitError is reported as a failed event with no list instead of being thrown.
 */
package com.brataro.adfairs.expoxxi.adfairs.search;

import com.activeandroid.ActiveAndroid;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.FairListResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.SearchFairFinishedEvent;
import com.brataro.adfairs.expoxxi.utils.gestures.UuidRunnable;

import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

import timber.log.Timber;

public class SearchFairsRunnable extends UuidRunnable {

    private String mQuery;

    public SearchFairsRunnable(String query) {
        mQuery = query;
    }

    @Override
    public void run() {
        try {
            // The device language code is sent along with the query.
            String lang = Locale.getDefault().getLanguage();
            RetroBackendApi api = ApiClient.getRetroClient();
            FairListResponse resp = api.searchFairList(mQuery, lang);
            //Connect already viewed with downloaded
            ActiveAndroid.beginTransaction();
            try {
                // The updates for all matched fairs are committed together as one database
                // transaction.
                checkIfAlreadyOpened(resp.fairs_list);
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // The request id lets the presenter drop results from searches that newer input has
            // replaced.
            BusProvider.getInstance().post(new SearchFairFinishedEvent(resp.fairs_list, true, mRequestID));
        } catch (RuntimeException error) {
            error.printStackTrace();
            Timber.e("SearchFairsRunnable error: %s", error.getLocalizedMessage());
            BusProvider.getInstance().post(new SearchFairFinishedEvent(null, false, mRequestID));
        }
    }

    /**
     * For every opened fair, scans the whole API list. Each entry with the same id updates and
     * saves the stored fair, its status and its rotators, then is replaced by the stored object so
     * the result carries its saved status.
     */
    private void checkIfAlreadyOpened(List<FairEvent> apiList) {

        List<FairEvent> openedList = FairEvent.getAllOpened();

        int size = openedList.size();
        int j;
        for (int i = 0; i < size; i++) {
            FairEvent currentOpened = openedList.get(i);
            j = 0;
            while (j < apiList.size()) {
                FairEvent currentApi = apiList.get(j);
                if (currentOpened.fairEventID == currentApi.fairEventID) {

                    currentOpened.setData(currentApi);
                    currentOpened.save();

                    currentOpened.status.setData(currentApi);
                    currentOpened.status.save();


                    Rotator.save(currentApi.rotators, currentApi.fairEventID);
                    apiList.set(j, currentOpened);
                }
                j++;
            }
        }

    }

}
