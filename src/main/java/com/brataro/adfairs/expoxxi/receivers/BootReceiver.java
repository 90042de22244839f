/*
 * Restarts push registration when this receiver gets a broadcast. onReceive starts
 * PushRegistrationService through startWakefulService, which takes a wake lock for the started
 * service so the device stays awake while registration begins.
 */
package com.brataro.adfairs.expoxxi.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brataro.adfairs.expoxxi.utils.gcm.PushRegistrationService;

import timber.log.Timber;

public class BootReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "BootReceiver TestD";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("onReceive e");
        // The intent carries no extras, so nothing from the received broadcast reaches the
        // service.
        Intent registrationService = new Intent(context, PushRegistrationService.class);
        startWakefulService(context, registrationService);
    }
}
