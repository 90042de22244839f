/*
 * Brings push registration into line with the local fair records, on a worker thread started with
 * a wake lock by AppUpdateReceiver or BootReceiver. When no usable registration id is stored, it
 * registers with GCM and resends the new id for every fair marked as registered. Fairs whose
 * resend fails are unmarked. When an id is already stored, it registers each fair that should be
 * registered but is not yet, and marks those that succeed. Backend calls block, retry and post bus
 * events through GcmClient.
 */
package com.brataro.adfairs.expoxxi.utils.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.receivers.AppUpdateReceiver;
import com.brataro.adfairs.expoxxi.receivers.BootReceiver;

import java.util.List;

import timber.log.Timber;

/**
 * Intent service that responsible for registering or unregistering in GCM and expo service
 */
public class PushRegistrationService extends IntentService {

    public static final String TAG = "PushService TestD";
    private GcmClient mGcmClient;

    public PushRegistrationService() {
        super(TAG);
        // The service context is not an Activity, so GcmClient will never show the Play Services
        // error dialog from here.
        mGcmClient = new GcmClient(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.i("onHandleIntent e");

        if (mGcmClient.checkPlayServices()) {
            //Getting stored regid
            String regId = mGcmClient.getRegistrationId();

            // The id is also empty when the stored id belongs to an older app version.
            if (regId.isEmpty()) { //reg regId not found so register in gcm server
                Timber.i("Launching registration sync");
                String result = mGcmClient.registerSync();
                //Checking if server delivered code
                if (!result.isEmpty()) {
                    // A new id replaces the old one, so every fair already flagged as registered
                    // must be reported to the backend again under it.
                    List<FairStatus> registeredList = new Select().from(FairStatus.class).where("isRegisteredToPush = 1").execute();
                    for(FairStatus status: registeredList) {
                        boolean regResult = mGcmClient.sendRegistrationIdToBackend(true, result, status.fairEventId);
                        if(regResult == false) {
                            status.isRegisteredToPush = false;
                            status.save();
                        }
                    }
                }
            } else { //reg regId found try to register in web service
                // Only fairs that are wanted but not yet registered are sent, so fairs already
                // confirmed are not resent on every run.
                List<FairStatus> registeredList = new Select().from(FairStatus.class).where("isRegisteredToPush = 0 AND shouldBeRegisteredToPush = 1").execute();
                for(FairStatus status: registeredList) {
                    boolean regResult = mGcmClient.sendRegistrationIdToBackend(true, regId, status.fairEventId);
                    if(regResult) {
                        status.isRegisteredToPush = true;
                        status.save();
                    }
                }
            }

        } else {
            Timber.i("No valid Google Play Services APK found.");
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        AppUpdateReceiver.completeWakefulIntent(intent);
        // Both calls go to the same static WakefulBroadcastReceiver method, which releases the
        // lock by an id carried in the intent, so the lock is freed whichever receiver started the
        // service.
        BootReceiver.completeWakefulIntent(intent);
        Timber.i("onHandleIntent x");
    }

}
