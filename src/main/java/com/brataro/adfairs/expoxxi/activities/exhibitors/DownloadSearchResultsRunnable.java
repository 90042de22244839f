/*
 * Pages through the backend's exhibitor search for one fair and query, saving each page locally
 * and announcing completion on the event bus. run requests pages in a loop, starting each request
 * after the ID of the last exhibitor on the previous page. When an empty page arrives it posts a
 * success event. A Retrofit failure posts a failure event instead, and a null response ends the
 * run without posting any event.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.ExhibitorsListResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsSearchFinishedEvent;
import com.brataro.adfairs.expoxxi.utils.service.ExhibitorsHelper;

import java.util.Locale;

import retrofit.RetrofitError;

import timber.log.Timber;

public class DownloadSearchResultsRunnable implements Runnable {

    private final String mSearch;

    private final FairEvent mFairEvent;

    public DownloadSearchResultsRunnable(FairEvent fairEvent, String search) {
        mSearch = search;
        mFairEvent = fairEvent;
    }

    @Override
    public void run() {
        Timber.d("DownloadSearchResultsRunnable e");

        boolean process = true;
        // Zero asks for the first page; later values are the last exhibitorID seen.
        int startId = 0;
        RetroBackendApi retroBackendApi = ApiClient.getRetroClient();

        // The device language is sent with every page request.
        String lang = Locale.getDefault().getLanguage();
        try {
            while (process) {
                Timber.d("Processing startId %s", startId);
                ExhibitorsListResponse resp;

                resp = retroBackendApi.getExhibitorsSearch(
                        mFairEvent.fairEventID, lang, startId, mSearch);

                if (resp != null) {
                    // Each page is saved before the loop decides whether to continue, including
                    // the final empty one.
                    ExhibitorsHelper.saveNewExhibitors(mFairEvent, resp.results);
                    if (resp.results.size() > 0) {
                        // A page ending with exhibitorID 415, for example, makes the next request
                        // start from 415.
                        startId = resp.results.get(resp.results.size() - 1).exhibitorID;
                    } else if (resp.results.size() == 0) {
                        process = false;
                        startId = 0;
                        BusProvider.getInstance().post(new ExhibitorsSearchFinishedEvent(mSearch, true));
                    }
                } else {
                    // Returning here skips the finished event, so listeners waiting on this search
                    // receive nothing.
                    return;
                }

            }
        } catch (RetrofitError e) {
            BusProvider.getInstance().post(new ExhibitorsSearchFinishedEvent(mSearch, false));
            Timber.w("Retrofit error while searching exhibitors on backend");
            e.printStackTrace();
        }

        Timber.d("DownloadSearchResultsRunnable x");
    }
}
