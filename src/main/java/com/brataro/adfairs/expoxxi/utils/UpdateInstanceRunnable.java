/*
 * Fetches instance data from the backend, replaces every stored Instance row with the response in
 * one database transaction, and reports the outcome by posting an InstanceDownloadedEvent on the
 * bus. On success the event carries the downloaded instance. A null response or instance, a
 * RetrofitError or an SQLiteException instead post a failure event with no instance. Every event
 * carries this runnable's request ID, so a listener can match it to the caller that read
 * getRequestID.
 */
package com.brataro.adfairs.expoxxi.utils;

import android.database.sqlite.SQLiteException;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brataro.adfairs.expoxxi.model.Instance;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.InstanceResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.InstanceDownloadedEvent;

import java.util.UUID;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Runnable designed for updating Instance data it saves data to database and posts an event on success
 */
public class UpdateInstanceRunnable implements Runnable {
    private static final String TAG = "UpdateInstanceRunnable";
    /**
     * A random ID fixed at construction that tags every event this runnable posts.
     */
    private String mRequestID = UUID.randomUUID().toString();

    public UpdateInstanceRunnable() {
    }

    @Override
    public void run() {
        try {
            RetroBackendApi api = ApiClient.getRetroClient();
            InstanceResponse instanceResponse;
            // A synchronous network call; a RetrofitError thrown here skips the database work and
            // is caught below.
            instanceResponse = api.getInstanceData();

            if (instanceResponse != null && instanceResponse.instance != null) {
                // The delete and save run in one transaction; a failure between them keeps the
                // old instance stored.
                ActiveAndroid.beginTransaction();
                try {
                    // Delete old instance
                    new Delete().from(Instance.class).execute();

                    // Save new instance
                    instanceResponse.instance.save();

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // Posted only after endTransaction returns, so listeners receive an instance that
                // is already committed.
                InstanceDownloadedEvent event = new InstanceDownloadedEvent(instanceResponse.instance, true, mRequestID);
                BusProvider.getInstance().post(event);
            } else {
                InstanceDownloadedEvent event = new InstanceDownloadedEvent(null, false, mRequestID);
                BusProvider.getInstance().post(event);
            }
        } catch (RetrofitError retroError) {
            InstanceDownloadedEvent event = new InstanceDownloadedEvent(null, false, mRequestID);
            BusProvider.getInstance().post(event);
            retroError.printStackTrace();
            Timber.e("Retrofit error: %s", retroError.getLocalizedMessage());
        } catch (SQLiteException sqLiteException) {
            InstanceDownloadedEvent event = new InstanceDownloadedEvent(null, false, mRequestID);
            BusProvider.getInstance().post(event);
            sqLiteException.printStackTrace();
            Timber.e("SQLite exception");

        }
    }

    /**
     * A caller can read this before running to recognise its own InstanceDownloadedEvent.
     */
    public String getRequestID() {
        return mRequestID;
    }

}
