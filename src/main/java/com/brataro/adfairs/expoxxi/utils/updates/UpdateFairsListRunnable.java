/*
 * Keeps the locally stored fair list in step with the backend, fetching either every fair or only
 * the given ids in the device's current language. It adds fairs that are not in the database yet
 * and refreshes stored fairs whose hashsum differs, or all of them when the language has changed
 * since the last request. It updates the status of each returned fair and deletes stored fairs the
 * backend no longer returns, unless they were opened. All database writes share one ActiveAndroid
 * transaction, and the outcome is posted on the bus as a FairsUpdatedEvent. The context is held
 * weakly, and a run whose context was collected does nothing.
 */
package com.brataro.adfairs.expoxxi.utils.updates;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.FairListResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.FairsUpdatedEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

import timber.log.Timber;

public class UpdateFairsListRunnable implements Runnable {

    private WeakReference<Context> mContext;
    private List<Integer> mFairIds = null;

    public UpdateFairsListRunnable(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    public UpdateFairsListRunnable(List<Integer> fairIds, Context context) {
        this.mFairIds = fairIds;
        this.mContext = new WeakReference<>(context);
    }

    @Override
    public void run() {
        final Context context = mContext.get();
        if (context == null) {
            Timber.w("Context is null!!! Aborting");
            return;
        }

        String currentLang = Locale.getDefault().getLanguage();
        // With no stored language, the current one is the default, so a first run counts as no
        // language change.
        String lastLang = PreferenceTools.getFairListRequestedLanguage(mContext.get(),
                currentLang);

        RetroBackendApi api = ApiClient.getRetroClient();

        try {
            FairListResponse resp;
            Map<Integer, FairEvent> inDb;

            // A null id list means a full sync; with ids, only those fairs are compared and can be
            // deleted below.
            if (mFairIds != null) {
                resp = api.getSpecificFairList(mFairIds, currentLang);
                inDb = FairEvent.getSpecificMap(mFairIds);
            } else {
                resp = api.getFairsList(currentLang);
                inDb = FairEvent.getAllMap();
            }

            ActiveAndroid.beginTransaction();
            try {

            boolean updateNeeded = false;

            for (FairEvent backendFair : resp.fairs_list) {
                FairEvent fair = inDb.get(backendFair.fairEventID);

                // A fair not yet stored is saved as received from the backend and gets a new
                // FairStatus and its rotators.
                if (fair == null) {
                    fair = backendFair;
                    fair.save();
                    new FairStatus(fair);
                    updateNeeded = true;
                    Rotator.save(backendFair.rotators, backendFair.fairEventID);
                } else if (!fair.hashsum.equals(backendFair.hashsum) || !currentLang.equals(lastLang)) {
                    if (!currentLang.equals(lastLang)) {
                        FairEvent.deleteFairEventData(fair);
                        /*Creating new fair status connected to this fair event*/
                        new FairStatus(fair);
                    }

                    Rotator.save(backendFair.rotators, backendFair.fairEventID);
                    fair.setData(backendFair);
                    fair.save();
                    updateNeeded = true;
                }

                // Status is rewritten for every returned fair, changed or not, but status-only
                // updates leave updateNeeded false.
                fair.status.setData(backendFair);
                fair.status.save();
            }

            // The response is keyed by fair id so each stored fair can be checked for presence in
            // one lookup.
            Map<Integer, FairEvent> backendMap = new HashMap<>();
            for (FairEvent backendFair : resp.fairs_list) {
                backendMap.put(backendFair.fairEventID, backendFair);
            }

            //Deleting fairs no longer sent by the backend, unless they were opened
            for (Map.Entry<Integer, FairEvent> entry : inDb.entrySet()) {
                // A stored fair is deleted only if it is absent from the response and its status
                // is null or not opened: fair 7, missing from the response but opened, is kept.
                if (backendMap.get(entry.getKey()) == null &&
                        ((entry.getValue().status != null && !entry.getValue().status.wasOpened) || entry.getValue().status == null)) {
                    FairEvent.deleteFairEventData(entry.getValue());
                    entry.getValue().delete();
                }
            }

            // The language is saved only after every write has gone through, so a failed run is
            // retried as a language change.
            PreferenceTools.setFairListRequestedLanguage(context, currentLang);

            ActiveAndroid.setTransactionSuccessful();

            BusProvider.getInstance().post(new FairsUpdatedEvent(true, updateNeeded, resp.fairs_list));
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // all writes of this run are rolled back.
                ActiveAndroid.endTransaction();
            }

        } catch (RetrofitError e) {
            e.printStackTrace();
            // A network failure posts an unsuccessful event with no fair list.
            BusProvider.getInstance().post(new FairsUpdatedEvent(false, false, null));
        }
    }
}
