/*
 * Registers a single check-in at an exhibitor with the backend for the logged-in visitor. run
 * builds a CheckinRegistrationItem from the fixed "EX" string and the exhibitor id, then sends it
 * asynchronously. Each result item returned becomes a Checkin and is announced with its own
 * CheckinPerformedEvent on the bus. Without a token nothing is sent, and a failed request posts no
 * event.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.add;

import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegisteredResponse;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegisteredResponseItem;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegistrationItem;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinPerformedEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendCheckinRunnable implements Runnable {
    /**
     * The -1 default is always overwritten by the constructor.
     */
    private int mExhibitorId = -1;


    public SendCheckinRunnable(int exhibitorID) {
        super();
        mExhibitorId = exhibitorID;
    }

    @Override
    public void run() {
        String token = LoginManager.getVisitorToken();

        // An empty or missing visitor token ends run before any request is made.
        if (TextUtils.isEmpty(token)) return;

        RetroBackendApi api = ApiClient.getRetroClient();

        CheckinRegistrationItem item = new CheckinRegistrationItem("EX", mExhibitorId);

        api.registerSingleCheckin(token, item, new Callback<CheckinRegisteredResponse>() {
            @Override
            public void success(CheckinRegisteredResponse checkinRegisterResponse, Response response) {
                // A missing body or result list ends the callback without any event.
                if (checkinRegisterResponse == null || checkinRegisterResponse.results == null)
                    return;

                // One event per returned item; an empty results list posts nothing.
                for (CheckinRegisteredResponseItem checkinResponse : checkinRegisterResponse.results) {
                    Checkin checkin = Checkin.createFromCheckinRegisterResponse(checkinResponse);
                    BusProvider.getInstance().post(new CheckinPerformedEvent(checkin));
                }
            }

            @Override
            public void failure(RetrofitError error) {}
        });
    }
}
