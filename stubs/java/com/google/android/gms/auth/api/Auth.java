/*
 * Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth), which no registry
 * serves; Google sign-in itself can't be had here. A plain stand-in that lets the app's code run
 * (LoginManager, LoginActivity, MainMenuFragment), next to the served play-services-base 8.4.0:
 * - GOOGLE_SIGN_IN_API is an Api that GoogleApiClient.Builder.addApi accepts; its client connects
 *   at once and talks to no service.
 * - GoogleSignInApi.getSignInIntent gives an intent that no installed app answers, so no account
 *   is ever picked; getSignInResultFromIntent gives a failed result with status
 *   SIGN_IN_REQUIRED; signOut completes at once with a success status.
 */
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Auth {

    private static final Api.zzc<SignInClient> CLIENT_KEY = new Api.zzc<SignInClient>();

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<GoogleSignInOptions>(
            "Auth.GOOGLE_SIGN_IN_API", new Api.zza<SignInClient, GoogleSignInOptions>() {
                @Override
                public SignInClient zza(Context context, Looper looper,
                        com.google.android.gms.common.internal.zzf clientSettings, GoogleSignInOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new SignInClient();
                }
            }, CLIENT_KEY);

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        /** Action of the sign-in intent; nothing on the device handles it. */
        private static final String ACTION_SIGN_IN = "com.brataro.adfairs.stubs.GOOGLE_SIGN_IN_UNAVAILABLE";

        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /** Nobody is signed in here. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new DonePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }
    }

    /** A result that is already there: callbacks run at once. */
    private static final class DonePendingResult extends PendingResult<Status> {

        private final Status mStatus;
        private boolean mCanceled;

        DonePendingResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status await() {
            return mStatus;
        }

        @Override
        public Status await(long time, TimeUnit unit) {
            return mStatus;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super Status> callback) {
            if (!mCanceled && callback != null) {
                callback.onResult(mStatus);
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super Status> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }

    /** The connection GoogleApiClient holds for this Api; it reaches no service. */
    private static final class SignInClient implements Api.zzb {

        private boolean mConnected;

        @Override
        public void zza(GoogleApiClient.zza connectionCallbacks) {
            mConnected = true;
            connectionCallbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public void zza(com.google.android.gms.common.internal.zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
