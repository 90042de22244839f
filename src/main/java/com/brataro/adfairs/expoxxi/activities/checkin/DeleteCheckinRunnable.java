/*
 * Deletes an exhibitor's check-in on the server and, once the server confirms, locally as well.
 * run finds the stored check-in by exhibitor id and requires a non-empty visitor token before
 * calling the backend. The success callback deletes the local record, clears the exhibitor's
 * favourite flag, saves the exhibitor and posts a CheckinDeletedEvent on the bus.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinDeletedEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteCheckinRunnable implements Runnable {

    private final long exhibitorId;
    /**
     * Held in a field that the asynchronous callback reads. Running the same instance again
     * replaces it.
     */
    private Checkin checkin;

    public DeleteCheckinRunnable(long exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    @Override
    public void run() {
        // An id of -1 ends the run before any lookup.
        if (exhibitorId == -1) {
            return;
        }

        checkin = Checkin.getCheckinByExhibitor(exhibitorId);

        if (checkin != null) {
            String visitorToken = LoginManager.getVisitorToken();
            // Without a token no request is sent and nothing local changes.
            if (TextUtils.isEmpty(visitorToken)) {
                return;
            }

            RetroBackendApi retroApi = ApiClient.getRetroClient();
            retroApi.deleteCheckin(checkin.getCheckinId(), visitorToken, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    checkin.delete();

                    checkin.getExhibitor().isFavourite = false;
                    checkin.getExhibitor().save();

                    BusProvider.getInstance().post(new CheckinDeletedEvent(checkin));
                }

                // On failure the local check-in and the favourite flag are left as they were.
                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
