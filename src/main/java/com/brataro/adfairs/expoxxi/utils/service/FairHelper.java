/*
 * Refreshes one fair's details from the backend. The stored fair and its rotators are rewritten
 * only when the server hashsum differs, while fair.status is refreshed every time. Both writes
 * share one transaction, and RefreshFairDetailsEvent is posted after the commit only when the fair
 * changed. A Retrofit error or a response without a fair posts ConnectionErrorEvent instead.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import com.activeandroid.ActiveAndroid;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.FairResp;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ConnectionErrorEvent;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshFairDetailsEvent;

import java.util.Locale;

import retrofit.RetrofitError;

import timber.log.Timber;

public class FairHelper {

    public static void updateFair(FairEvent fair) {
        Timber.d("updateFair e id: %s", fair.fairEventID);
        RetroBackendApi client = ApiClient.getRetroClient();
        try {
            String lang = Locale.getDefault().getLanguage();
            FairResp resp = client.getFair(fair.fairEventID, lang);
            if (resp.fairEvent == null) {
                Timber.e("fair is null");
                BusProvider.getInstance().post(new ConnectionErrorEvent());
                return;
            }
            boolean fairUpdated = false;
            ActiveAndroid.beginTransaction();
            try {

            // When the server's hashsum equals the stored one, this is skipped and the fair row
            // and its rotators stay untouched.
            if (resp.fairEvent.hashsum != fair.hashsum) {
                Rotator.save(resp.fairEvent.rotators, resp.fairEvent.fairEventID);
                fair.setData(resp.fairEvent);
                fair.save();
                fairUpdated = true;
            }

            fair.status.setData(resp.fairEvent);
            fair.status.save();
            ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // Posted after the transaction has ended, so listeners only hear of a change that has
            // been committed.
            if (fairUpdated) {
                BusProvider.getInstance().post(new RefreshFairDetailsEvent(fair));
            }

        } catch (RetrofitError e) {
            e.printStackTrace();
            Timber.e("Retrofit error while updateFair");
            BusProvider.getInstance().post(new ConnectionErrorEvent());
        }
        Timber.d("updateFair x");
    }

}
