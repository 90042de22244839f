package com.brataro.adfairs.expoxxi.utils.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.GcmRegistrationParams;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.GcmStateChangedEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Class for handling Google Cloud Messaging.
 */
public class GcmClient {
    /**
     * GCM sender ID.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    //Request code for the Play Services error dialog
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    private static String GCM_TAG = "GcmClient TestD";

    /**
     * Shared preferences
     */
    private static final String GCM_PREFERENCES = "gcm_preferences";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";

    /**
     * Retries
     */
    private static final int GCM_RETRY_COUNT = 3;
    private static final int BACKEND_RETRY_COUNT = 5;
    private static final long INITIAL_BACKOFF = 100;

    /**
     * Other fields
     */
    private WeakReference<Context> mContext;
    private GoogleCloudMessaging mGcm;
    private boolean mFromActivity = false;

    /**
     * CONSTRUCTOR
     */
    public GcmClient(Context context) {
        mContext = new WeakReference<Context>(context);
        if (context instanceof Activity) {
            mFromActivity = true;
        }
    }

    /**
     * PUBLIC METHODS
     */

    /**
     * Check Play Service and shows error being fixed in foreground.
     *
     * @return boolean True if play services are ready.
     */
    public boolean checkPlayServices() {
        return checkPlayServices(false);
    }

    /**
     * Check Play Service and shows error being fixed in foreground.
     *
     * @param showDialog Should show dialog.
     * @return boolean True if play services are ready.
     */
    public boolean checkPlayServices(boolean showDialog) {
        boolean result = true;

        // With the context gone this reports true, so callers go on as if Play Services were
        // ready.
        if (mContext.get() == null) {
            return result;
        }

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext.get());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The error dialog needs an Activity, so it is shown only when this client was
                // built from one.
                if (showDialog && mFromActivity) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) mContext.get(),
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            } else {
                Timber.w("This device doesn't support GCM!");
            }

            // Any non-success code yields false, recoverable or not.
            result = false;
        } else {
            Timber.i("Play services - ok");
        }

        return result;
    }

    /**
     * Get GCM RegId stored in SharedPreferences.
     *
     * @return String Stored regid.
     */
    public String getRegistrationId() {

        SharedPreferences prefs = getGCMPreferences();

        // Stored ids are only valid for the app version saved with them; an empty string means
        // "register again".
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Timber.i("Registration not found.");
            registrationId = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = AppUtils.getAppVersion(mContext.get());
            if (registeredVersion != currentVersion) {
                Timber.i("App version changed.");
                registrationId = "";
            } else {
                Timber.i("Registration id: %s", registrationId);
            }
        }

        return registrationId;
    }

    /**
     * Get pref. file with stored data.
     *
     * @return SharedPreferences
     */
    private SharedPreferences getGCMPreferences() {

        if (mContext.get() == null) {
            // Callers dereference the result directly, so a cleared context leads to a
            // NullPointerException here.
            return null;
        }

        return mContext.get().getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Sync method for registering in Google Cloud.
     *
     * @return RegId
     */
    public String registerSync() {
        String registrationId = "";
        int tryCount = 0;
        long delay = INITIAL_BACKOFF;
        // Up to 3 attempts, stopping at the first non-empty id; the waits after failures are 100,
        // 200 and 400 ms.
        while (tryCount < GCM_RETRY_COUNT && "".equals(registrationId)) {
            try {
                if (mGcm == null) {
                    mGcm = GoogleCloudMessaging.getInstance(mContext.get());
                }
                registrationId = mGcm.register(SENDER_ID);
                // The id is persisted with the current app version so getRegistrationId accepts it
                // later.
                storeRegistrationId(registrationId);

            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // An interrupted sleep is swallowed and the loop goes on to the next attempt.
                    Thread.sleep(delay);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            tryCount++;
            delay *= 2;
        }
        return registrationId;
    }

    /**
     * Async method. Registering in GCM.
     *
     * @param fairEventId Fair id for registration.
     */
    public void registerInBackground(final int fairEventId) {
        // SENDING_MESSAGE is posted before the work starts; every path later posts a
        // REGISTRATION_FINISHED event.
        BusProvider.getInstance().post(new GcmStateChangedEvent(GcmStateChangedEvent.States.SENDING_MESSAGE));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";

                String regId = registerSync();

                if (!"".equals(regId)) {
                    msg = "Device registered, registration ID=" + regId;
                    sendRegistrationIdToBackend(true, regId, fairEventId);
                } else {
                    // sendRegistrationIdToBackend posts its own finish event on the success path,
                    // so only the GCM failure is posted here.
                    BusProvider.getInstance().post(new GcmStateChangedEvent(GcmStateChangedEvent.States.REGISTRATION_FINISHED, false)); // failure registering in GCM
                }

                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Sends reg or unreg request to backend.
     * Run on new thread.
     *
     * @param register True - register. False - unregister.
     * @param regid GCM regid.
     * @param fairEventId Fair id.
     */
    public void sendRegistrationIdToBackendAsync(final boolean register, final String regid, final int fairEventId) {
        BusProvider.getInstance().post(new GcmStateChangedEvent(GcmStateChangedEvent.States.SENDING_MESSAGE));
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRegistrationIdToBackend(register, regid, fairEventId);
            }
        }).start();

    }

    /**
     * Sends reg or unreg request to backend.
     *
     * @param register True - register. False - unregister.
     * @param regId GCM regid.
     * @param fairEventId Fair id.
     * @return boolean Returns response. True - success.
     */
    public boolean sendRegistrationIdToBackend(boolean register, String regId, long fairEventId) {
        boolean operationSuccess = false;
        // Returns false after posting a failed finish event, so listeners waiting after
        // SENDING_MESSAGE get a reply.
        if (mContext.get() == null) {
            sendFinishEvent(register, false);
            return operationSuccess;
        }

        String deviceId = Settings.Secure.getString(mContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        String lang = Locale.getDefault().getLanguage();
        GcmRegistrationParams params = new GcmRegistrationParams(regId, deviceId, register);
        RetroBackendApi client = ApiClient.getRetroClient();

        int tryCount = 0;
        // Up to 5 immediate attempts with no delay; only a 2xx status counts as success.
        while (tryCount < BACKEND_RETRY_COUNT && operationSuccess == false) {
            try {
                Response response = client.registerToPush(fairEventId, lang, params);

                if (response != null && response.getStatus() >= 200 && response.getStatus() < 300) {
                    operationSuccess = true;
                }
            } catch (RetrofitError e) {
                // Network and HTTP errors surface as RetrofitError and count as one used attempt.
                Timber.e(e.getLocalizedMessage());
            }
            tryCount++;
        }
        if (operationSuccess) {
            sendFinishEvent(register, true);
        } else {
            sendFinishEvent(register, false);
        }

        return operationSuccess;
    }

    /**
     * Posts event about finishing operation on push with proper status
     *
     * @param register    If push was register or unregister
     * @param whenSucceed If push succeed or not
     */
    private void sendFinishEvent(boolean register, boolean whenSucceed) {
        if (register) {
            BusProvider.getInstance().post(new GcmStateChangedEvent(GcmStateChangedEvent.States.REGISTRATION_FINISHED, whenSucceed));
        } else {
            BusProvider.getInstance().post(new GcmStateChangedEvent(GcmStateChangedEvent.States.UNREGISTRATION_FINISHED, whenSucceed));
        }
    }

    /**
     * Stored GCM regid with app version in SharedPreferences.
     *
     * @param regId GCM regid.
     */
    private void storeRegistrationId(String regId) {
        Context context = mContext.get();
        if (context == null) return;
        SharedPreferences prefs = getGCMPreferences();
        int appVersion = AppUtils.getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the id is on disk before registerSync returns.
        editor.commit();
    }

    public Boolean isPlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext.get());
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }

    public Boolean isPushSupported() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext.get());
        // A user-recoverable error still counts as supported, since the user can fix Play
        // Services.
        if (resultCode != ConnectionResult.SUCCESS && !GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            return false;
        } else {
            return true;
        }
    }

}
