/*
 * Registers a visitor with the backend over the secure client, logs the returned token and status,
 * then looks up an exhibitor and reads its stand's venue object id. run makes the network call
 * synchronously and blocks its calling thread until the response arrives. Conversion and network
 * failures are logged and end the run.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.content.Context;

import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.api.VisitorLoginRegisterParams;
import com.brataro.adfairs.expoxxi.utils.api.VisitorLoginRegisterResponse;

import java.lang.ref.WeakReference;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;

import timber.log.Timber;

public class CheckinRunnable implements Runnable {

    /**
     * Held weakly so the runnable does not keep the Context alive while it runs.
     */
    private WeakReference<Context> mContextWeak;

    public CheckinRunnable(Context context) {
        mContextWeak = new WeakReference<>(context);
    }

    @Override
    public void run() {
        RetroBackendApi api = ApiClient.getSecureRetroClient();
        try {
            Response res = api.registerVisitor(new VisitorLoginRegisterParams());
            // Body parsing can throw ConversionException, which is caught below along with
            // RetrofitError.
            VisitorLoginRegisterResponse visitorResponse = ApiClient.parseResponse(res,
                    VisitorLoginRegisterResponse.class);
            Timber.e("Success, uuid: %s", visitorResponse.token);
            Timber.e("Success, status code: %s", res.getStatus());
            Exhibitor exhibitor = Exhibitor.getByExhibitorId(9641L);
            String venueObjectID = exhibitor.getStand().venueObjectID;
        } catch (ConversionException e) {
            e.printStackTrace();
        } catch (RetrofitError error) {
            Timber.e(error.getLocalizedMessage());
        }
    }
}
