/*
 * Runs a visitor login or registration call and turns its outcome into a single bus event.
 * Subclasses supply the request in performCallToApi and the sign-in source in getRegisterSource.
 * run shows the progress dialog, makes the call and saves any returned check-ins. It then posts a
 * VisitorRegisteredEvent with the token, source, account-created flag and an error message id,
 * whether or not the call succeeded. The call is synchronous, so run blocks until the backend
 * answers.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegistrationItem;
import com.brataro.adfairs.expoxxi.utils.api.VisitorLoginRegisterResponse;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ShowHideProgressDialogEvent;
import com.brataro.adfairs.expoxxi.utils.bus.VisitorRegisteredEvent;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class VisitorAccessRunnable implements Runnable {

    abstract public Response performCallToApi();
    abstract public RegisterSource getRegisterSource();

    @Override
    public void run() {
        // Asks the UI to show the progress dialog before the blocking call.
        BusProvider.getInstance().post(new ShowHideProgressDialogEvent(true));
        String token = "";
        // Starts as the connection-problem message and is only narrowed by a 403 or 400 reply. It
        // stays set even on success, so a non-empty token is what marks success.
        int errorMsgId = R.string.connection_problem;
        boolean accountCreated = false;
        try {
            Response response = performCallToApi();
            // Status 201 means the backend created a new account; any other success status, such
            // as 200, is a plain login.
            if (response.getStatus() == 201){
                accountCreated = true;
            } else {
                accountCreated = false;
            }
            VisitorLoginRegisterResponse getToken = ApiClient.parseResponse(response, VisitorLoginRegisterResponse.class);
            // Check-ins are stored only once all exhibitors of the current fair are downloaded.
            if (getToken.checkins != null && PreferenceTools.areAllExhibitorsDownloadedForCurrentFair()){
                for (CheckinRegistrationItem checkinResponse:getToken.checkins) {
                    Checkin.createFromCheckinRegisterItem(checkinResponse);
                }
            }
            token = getToken.getToken();
        } catch(RetrofitError error){
            if (error.getResponse() != null) {
                // 403 maps to an already-registered email and 400 to bad data; any other status
                // keeps the connection message.
                switch (error.getResponse().getStatus()) {
                    case 403:
                        errorMsgId = R.string.email_already_exist;
                        break;
                    case 400:
                        errorMsgId = R.string.login_bad_data;
                        break;

                }
            }
        }
        catch(Throwable throwable){
            // Any other failure, including a parse error, leaves the token empty and the
            // connection message in place.
            throwable.printStackTrace();
        }
        // Receivers tell failure from success by the empty token, and use errorMsgId to pick the
        // message.
        VisitorRegisteredEvent event = new VisitorRegisteredEvent(token, getRegisterSource(), accountCreated, errorMsgId);
        BusProvider.getInstance().post(event);
    }
}
