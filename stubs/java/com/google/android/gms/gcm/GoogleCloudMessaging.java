/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm), which no
 * registry serves; Google's push service can't be had here. A plain stand-in that lets the app's
 * code run (GcmClient, GcmNotificationService): register returns a registration id made on the
 * device and kept in its own preferences, so the same senders get the same id until the app data
 * is cleared; getMessageType calls every intent handed over by the push receiver a message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** Message type of a push message that carries data for the app (the app checks for "gcm"). */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS_NAME = "gcm_stand_in";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * Returns the registration id for these senders, making and storing one the first time. The
     * IOException of the real call, which reaches the service, does not happen here.
     */
    public synchronized String register(String... senderIds) throws IOException {
        String key = "registration_id:" + Arrays.toString(senderIds);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            prefs.edit().putString(key, registrationId).commit();
        }
        return registrationId;
    }

    /**
     * The type of a received push intent: the type it names, or MESSAGE_TYPE_MESSAGE when it names
     * none; null for no intent.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
