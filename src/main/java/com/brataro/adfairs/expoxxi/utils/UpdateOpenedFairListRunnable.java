/*
 * Refreshes locally stored fairs from the backend and announces the result with an
 * OpenedFairListUpdatedEvent. It selects either every opened fair or one fair by ID and requests
 * their current data in the device language. Inside one transaction it overwrites each fair, with
 * its rotators and status, whose backend hashsum differs or whose data was requested in another
 * language. It then stores the requested language, so the next run can detect a change. The event,
 * tagged with the request ID, is posted at the end of run, and its success flag stays false when
 * the request throws a RetrofitError.
 */
package com.brataro.adfairs.expoxxi.utils;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.FairListResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.OpenedFairListUpdatedEvent;
import com.brataro.adfairs.expoxxi.utils.gestures.UuidRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Runnable designed for updating FairList it saves data to database and posts an event on success
 */
public class UpdateOpenedFairListRunnable extends UuidRunnable {
    private static final String TAG = "UpdateOpenedList TestD";
    /**
     * Held weakly so the runnable does not keep the context alive; run sets it to null when done.
     */
    private WeakReference<Context> mContext;
    /**
     * -1 selects all opened fairs; any other value selects that single fair.
     */
    private long mCurrentFairId;

    public UpdateOpenedFairListRunnable(Context context) {
        this(context, -1);
    }

    /**
     * @param context       desired context
     * @param currentFairId the ID of set fair. It can be -1 if all opened fairs are supposed to be updated
     */
    public UpdateOpenedFairListRunnable(Context context, long currentFairId) {
        mCurrentFairId = currentFairId;
        mContext = new WeakReference<>(context);
    }

    @Override
    public void run() {
        String reqLang = Locale.getDefault().getLanguage();
        // The language stored after the previous successful run; a mismatch with reqLang forces
        // every returned fair to be rewritten below.
        String lastLang = PreferenceTools.getFairListRequestedLanguage(mContext.get(), reqLang);
        OpenedFairListUpdatedEvent event = new OpenedFairListUpdatedEvent();
        event.uuid = getRequestId();

        List<FairEvent> fairsToUpdate = new ArrayList<>();

        if (mCurrentFairId == -1) {
            fairsToUpdate = FairEvent.getAllOpened();
        } else {
            // getFairEvent may return null for an unknown id; such a fair is not added to the
            // list.
            FairEvent currentFair = FairEvent.getFairEvent(mCurrentFairId);
            if (currentFair != null) {
                fairsToUpdate.add(currentFair);
            }
        }

        List<Integer> query = ApiClient.buildSpecificFairsQuery(fairsToUpdate);
        RetroBackendApi api = ApiClient.getRetroClient();
        FairListResponse fairListResponse;
        try {
            fairListResponse = api.getSpecificFairList(query, reqLang);

            Map<Integer, FairEvent> fairsMap = FairEvent.toMap(fairListResponse.fairs_list);
            ActiveAndroid.beginTransaction();
            try {

            // Check for updates
            for (FairEvent fair : fairsToUpdate) {
                FairEvent backendFair = fairsMap.get(fair.fairEventID);
                // Example: stored and backend hashsums equal and the language unchanged, so the
                // fair is skipped; same hashsum but the language moved from "en" to "pl", so it is
                // rewritten. Fairs missing from the response are left untouched.
                if (backendFair != null && (!fair.hashsum.equals(backendFair.hashsum) || !reqLang.equals(lastLang))) {
                    fair.setData(backendFair);
                    fair.save();
                    Rotator.save(backendFair.rotators, backendFair.fairEventID);
                    if(!reqLang.equals(lastLang)) {
                        Timber.e("Deleting status for fair %s", fair.fairEventID);
                        // On a language change, deletes the fair's stored data and creates a new
                        // FairStatus for it before the status fields are copied in below.
                        FairEvent.deleteFairEventData(fair);
                        new FairStatus(fair);
                    }
                    fair.status.setData(backendFair);
                    fair.status.save();
                    Timber.d("refresh needed - fair.fairEventID: %s", fair.fairEventID);
                    event.refreshNeeded = true;
                }
            }
            ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            PreferenceTools.setFairListRequestedLanguage(mContext.get(), reqLang);

            event.success = true;
            event.lang = reqLang;

        } catch (RetrofitError retroError) {
            retroError.printStackTrace();
            Timber.e(retroError.getLocalizedMessage());
        }

        if(mContext.get() ==  null){
            Timber.e("Context is null!!!");
        }
        // Drops the reference before posting, so the runnable holds no context afterwards.
        mContext = null;
        BusProvider.getInstance().post(event);
    }
}
