package com.brataro.adfairs.expoxxi.utils.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import timber.log.Timber;

/**
 * This {@code WakefulBroadcastReceiver}
 * takes care of creating and managing a partial wake lock for your app.
 * It passes off the work of processing the GCM message to an {@code IntentService}, while
 * ensuring that the device does not go back to sleep in the transition.
 * The {@code IntentService} calls {@code GcmBroadcastReceiver.completeWakefulIntent()} when
 * it is ready to release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "GcmBReceiver TestD";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("onReceive e");

        // The explicit component routes the broadcast to GcmNotificationService, which must
        // release the wake lock via completeWakefulIntent once it finishes.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmNotificationService.class.getName());

        // Start service with Intent together whith wake lock
        startWakefulService(context, (intent.setComponent(comp)));
        // Marks the ordered broadcast as handled successfully.
        setResultCode(Activity.RESULT_OK);
    }
}
