/*
 * Keeps the logged-in visitor's backend token and login source in the default shared preferences,
 * mirrors the token into the tracker, and builds the Google sign-in API client. The token key is
 * the state shared between login, logout and validity checks. persistLoggedUser writes both keys,
 * and setVisitorToken rewrites only the token. logoutUser stores empty strings and then clears the
 * tracker's token.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.activities.Application;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;
import com.brataro.adfairs.expoxxi.utils.bus.VisitorRegisteredEvent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

public class LoginManager {

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static LoginManager instance;
    private String token;

    public static LoginManager getInstance(){
        if (instance == null){
            instance = new LoginManager();
        }
        return instance;
    }

    public static GoogleApiClient getGoogleApiClient(FragmentActivity activity, GoogleApiClient.OnConnectionFailedListener failedListener,
                                                     GoogleApiClient.ConnectionCallbacks connectionCallbacks){
        // Requests the email scope on top of the default sign-in options.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and sends
        // unresolved connection failures to failedListener.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .enableAutoManage(activity, failedListener)
                .addConnectionCallbacks(connectionCallbacks)
                .build();

        return mGoogleApiClient;
    }

    public static void stopAutoManage(GoogleApiClient mGoogleApiClient, FragmentActivity activity) {
        // Does nothing for a client that was never built.
        if (mGoogleApiClient!= null) {
            mGoogleApiClient.stopAutoManage(activity);
        }
    }

    public static void persistLoggedUser(VisitorRegisteredEvent event){

        // A null event stores empty strings for both keys, which is how logout wipes the session;
        // isVisitorTokenValid then reports false.
        String token = "";
        String logSource = "";
        if (event != null){
            token = event.backendToken;
            // RegisterSource's toString gives its source name, so getLoggedUserRegisterSource can
            // map the stored string back.
            logSource = event.registerSource.toString();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("visitor_backend_token", token);
        editor.putString("logged_user_source", logSource);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getVisitorToken already sees the new value.
        editor.apply();
        AdfairsTracker.getInstance().setToken(token);
    }

    public static void logoutUser(){
        persistLoggedUser(null);
        // Runs after persistLoggedUser has handed the tracker an empty token.
        AdfairsTracker.getInstance().clearToken();
    }

    public static void setVisitorToken(String token){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the token key changes; the stored login source keeps its earlier value.
        editor.putString("visitor_backend_token", token);
        editor.apply();
        AdfairsTracker.getInstance().setToken(token);
    }

    public static String getVisitorToken(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        // Returns the empty string when nothing was stored.
        return sharedPreferences.getString("visitor_backend_token", "");
    }

    public static RegisterSource getLoggedUserRegisterSource(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        String source =  sharedPreferences.getString("logged_user_source", "");
        // An empty or unknown name gives null, as after logout.
        return RegisterSource.bySourceName(source);
    }

    public static boolean isVisitorTokenValid(){
        String token = getVisitorToken();
        // Only checks that a non-empty token is stored, not that the backend still accepts it.
        return !TextUtils.isEmpty(token);
    }


}
