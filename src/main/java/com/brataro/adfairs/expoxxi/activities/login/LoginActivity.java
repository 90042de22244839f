/*
 * Login screen that offers email sign-up, email and password login, Google sign-in and Facebook
 * sign-in. Each path first validates input or obtains a provider token, then hands a runnable to
 * the shared executor to contact the backend. Results come back as bus events, which are received
 * only between onResume and onPause. On success the user is persisted. If the screen was opened
 * for an exhibitor check-in, a check-in is performed next and the activity finishes with that
 * check-in as its result. Facebook callbacks are set up once in onCreate, while the Google client
 * is created in onStart and released in onStop.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.AlertTools;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.IntentTools;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinPerformedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.ShowHideProgressDialogEvent;
import com.brataro.adfairs.expoxxi.utils.bus.VisitorRegisteredEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    /**
     * Receives the Facebook login results that onActivityResult forwards and routes them to the
     * callback registered in setUpFacebook.
     */
    CallbackManager mCallbackManager;

    @InjectView(R.id.login_google)
    TextView googleLoginBtn;

    @InjectView(R.id.login_signup_name_et)
    EditText signupNameEt;

    @InjectView(R.id.login_signup_name_til)
    TextInputLayout signupNameWrapper;

    @InjectView(R.id.login_signup_email_et)
    EditText signupEmailEt;

    @InjectView(R.id.login_signup_email_til)
    TextInputLayout signupEmailWrapper;

    @InjectView(R.id.login_email_et)
    EditText loginEmailEt;

    @InjectView(R.id.login_email_til)
    TextInputLayout loginEmailWrapper;

    @InjectView(R.id.login_pass_et)
    EditText loginPassEt;

    @InjectView(R.id.login_pass_til)
    TextInputLayout loginPassWrapper;


    @InjectView(R.id.login_login_form)
    View loginForm;

    @InjectView(R.id.login_signup_form)
    View signUpForm;

    @InjectView(R.id.login_sign_up_btn)
    TextView signUpBtn;

    @InjectView(R.id.login_just_login_btn)
    TextView loginBtn;

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 9001;

    /* The token scope for which we need consent. */
    String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    /* The Google API client. */
    private GoogleApiClient mGoogleApiClient;

    /**
     * The value -1 means "not opened for check-in". start leaves it at -1, while
     * callLoginActivityForCheckin(activity, 42) sets it to 42, so wasCalledForCheckin becomes
     * true. A real exhibitor id of -1 could not be told apart from this default.
     */
    private long exhibitorIdKey = -1;
    /**
     * Set only from a CheckinPerformedEvent. It is the value returned to the caller when the
     * screen finishes after a check-in.
     */
    private Checkin checkin;

    /**
     * Starts the screen for a result with request code 4, so the calling activity can match the
     * check-in result in its own onActivityResult.
     */
    public static void callLoginActivityForCheckin(Activity activity, long exhibitorId) {
        Intent launchIntent = new Intent(activity, LoginActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("exhibitor_id_key", exhibitorId);
        launchIntent.putExtras(extras);
        activity.startActivityForResult(launchIntent, 4);
    }

    public static void start(Activity activity) {
        Intent launchIntent = new Intent(activity, LoginActivity.class);
        activity.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, because injection looks views up in
        // it. setUpFacebook must run before any Facebook login result can arrive.
        setContentView(R.layout.login_activity);
        ButterKnife.inject(this);
        setUpFacebook();
        handleIntentData();
        // Translucent status lets the login layout draw under the status bar. This is applied only
        // on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setUpFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        com.facebook.login.LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token string from Facebook is sent to the backend registration on the
                // executor, not on the callback's thread.
                ExecutorProvider.getInstance().execute(
                        new LoginRegisterVisitorRunnable(loginResult.getAccessToken().getToken(),
                                RegisterSource.FACEBOOK));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Recreated on every onStart and released in onStop, so mGoogleApiClient is valid only while
     * the activity is started.
     */
    private void setUpGoogleSignIn() {
        mGoogleApiClient = LoginManager.getGoogleApiClient(this, this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUpGoogleSignIn();
    }

    @Override
    protected void onStop() {
        LoginManager.stopAutoManage(mGoogleApiClient, this);
        super.onStop();
    }

    /**
     * Runs from both onCreate and onNewIntent. An intent without the extra keeps the previous
     * value, so the check-in mode persists across a plain re-launch.
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("exhibitor_id_key")) {
            exhibitorIdKey = intent.getLongExtra("exhibitor_id_key", -1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentData();
    }

    boolean wasCalledForCheckin() {
        return exhibitorIdKey != -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus registration here is matched by the unregister in onPause, so events posted
        // while the screen is paused are not delivered to it.
        BusProvider.getInstance().register(this);
        // If both a Facebook token and a stored visitor token already exist, the user is treated
        // as logged in and the screen closes at once.
        if (AccessToken.getCurrentAccessToken() != null && !LoginManager.getVisitorToken().isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Returns the check-in result only when both the check-in mode is on and a check-in has
     * arrived. Otherwise it simply finishes.
     */
    private void finishWithProperResult() {
        if (wasCalledForCheckin() && checkin != null) {
            finishActivityWithResult(checkin);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook callback manager. Only results carrying
        // RC_SIGN_IN are additionally parsed as Google sign-in results.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A successful sign-in with an account leads to token fetching for that account's email. A
     * success without an account does nothing.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("MainActivity TestD", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();

            if (acct != null) {
                getUsername(acct.getEmail());
            }
        } else {
            // Signed out
            com.velvaza.secretsauce.utils.ViewUtils.showDebugToast("Signed OUT");
        }
    }

    /**
     * Logs the Base64 form of a SHA digest for each signing certificate of the named package.
     * Lookup and digest failures are only printed.
     */
    void checkKeyHash() {
        // Logs the signing key hashes
        try {
            PackageInfo info = getPackageManager().getPackageInfo("pl.adfairs.mtl.videofoto", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_sign_up_btn)
    public void onSignUpClick() {
        hideKeyboard();
        // A first tap while the login form is shown only switches to the sign-up form. A tap while
        // sign-up is shown validates the input and submits.
        if (isInSignUpMode()) {
            String email = signupEmailEt.getText().toString();
            String name = signupNameEt.getText().toString();

            // The empty-field checks run first. The bad-email message below then overwrites the
            // email field's error, so an empty email ends up showing the bad-email text.
            setTextInputEmptyError(signupNameWrapper);
            setTextInputEmptyError(signupEmailWrapper);

            boolean validEmail = ViewUtils.isEmailValid(email);
            if (!validEmail) {
                setTextInputError(signupEmailWrapper, R.string.login_bad_email);
            }
            // Registration starts only when the name is non-empty and the email is non-empty and
            // valid. Otherwise only the field errors remain visible.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && validEmail) {
                ExecutorProvider.getInstance().execute(new LoginRegisterVisitorRunnable(name, email));
            }
        } else {
            switchToSignUpForm(true);
        }
    }

    private void clearError(TextInputLayout field) {
        if (field != null) {
            field.setError(null);
        }
    }

    private void setTextInputError(TextInputLayout field, @StringRes int msgResId) {
        if (field != null) {
            field.setError(getString(msgResId));
        }
    }

    /**
     * An empty email gets the empty-field message and a malformed one gets the bad-email message.
     * In both cases the method returns false. A valid email clears the error and returns true.
     */
    private boolean setTextInputErrorForEmail(TextInputLayout field) {
        boolean error = false;
        if (field != null && field.getEditText() != null) {
            String email = field.getEditText().getText().toString();
            if (TextUtils.isEmpty(email)) {
                field.setError(getString(R.string.edittext_empty_field));
            } else if (!ViewUtils.isEmailValid(email)) {
                field.setError(getString(R.string.login_bad_email));
            } else {
                field.setError(null);
                error = true;
            }
        }
        return error;
    }

    /**
     * Returns true, without touching the UI, when the wrapper or its EditText is missing.
     * Otherwise it returns whether the text is empty and shows or clears the error to match.
     */
    private boolean setTextInputEmptyError(TextInputLayout field) {
        boolean error = true;
        if (field != null && field.getEditText() != null) {
            error = TextUtils.isEmpty(field.getEditText().getText().toString());
            if (error) {
                field.setError(getString(R.string.edittext_empty_field));
            } else {
                field.setError(null);
            }
        }
        return error;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_just_login_btn)
    public void onLoginWithEmailClick() {
        // This mirrors onSignUpClick: while sign-up is shown, the tap switches back to the login
        // form instead of submitting.
        if (!isInSignUpMode()) {
            String email = loginEmailEt.getEditableText().toString();
            String pass = loginPassEt.getEditableText().toString();

            setTextInputEmptyError(loginEmailWrapper);
            setTextInputEmptyError(loginPassWrapper);

            boolean validEmail = ViewUtils.isEmailValid(email);
            if (!validEmail) {
                setTextInputError(loginEmailWrapper, R.string.login_bad_email);
            }

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass) && validEmail) {
                ExecutorProvider.getInstance().execute(new LoginManualVisitorRunnable(email, pass));
            }
        } else {
            switchToSignUpForm(false);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_google)
    public void onLoginWithGoogleClick() {
        // The sign-in screen's result comes back through onActivityResult with RC_SIGN_IN. This
        // needs mGoogleApiClient, which exists only after onStart.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Clears all four field errors before toggling, so messages from the hidden form do not
     * reappear later. switchToSignUpForm(true) shows the sign-up form, hides the login form,
     * relabels the login button and marks the sign-up button active.
     */
    private void switchToSignUpForm(boolean signup) {
        clearError(loginEmailWrapper);
        clearError(loginPassWrapper);
        clearError(signupEmailWrapper);
        clearError(signupNameWrapper);
        ViewUtils.showView(signUpForm, signup);
        ViewUtils.showView(loginForm, !signup);
        loginBtn.setText(signup ? R.string.login_just_login : R.string.login_btn);
        setButtonActive(signUpBtn, signup);
        setButtonActive(loginBtn, !signup);
    }

    /**
     * An active button gets a tick drawable on its right and the rounded background. Passing 0 for
     * both removes them.
     */
    private void setButtonActive(TextView view, boolean active) {
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, active ? R.drawable.tick_ok_ic : 0, 0);
            view.setBackgroundResource(active ? R.drawable.next_rounded_btn_selector : 0);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<com.google.android.gms.common.api.Status>() {
                    @Override
                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                    }
                });
    }

    /**
     * The current mode is read from the sign-up form's visibility, which switchToSignUpForm sets.
     * There is no separate flag.
     */
    private boolean isInSignUpMode() {
        return signUpForm != null && signUpForm.getVisibility() == View.VISIBLE;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.login_privacy_policy_tv)
    public void showTermsOfService() {
        IntentTools.startUrlIntent(this, ApiClient.getPrivacyPolicyURL());
    }


    @SuppressWarnings("unused")
    @OnClick(R.id.fb_login_btn)
    public void onFbLoginClick() {
        // Start the FB login
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.skip_text)
    public void onSkipClick() {
        finish();
    }

    @Subscribe
    public void onVisitorRegisteredEvent(VisitorRegisteredEvent event) {
        // The progress dialog is hidden before branching, so it is hidden on both success and
        // failure.
        showProgressDialog(false);
        if (event.isSuccess()) {
            LoginManager.persistLoggedUser(event);
            if (wasCalledForCheckin()) {
                // In check-in mode, a successful login leads straight to a check-in for the stored
                // exhibitor. Finishing is deferred until a CheckinPerformedEvent arrives.
                performCheckin(Exhibitor.getByExhibitorId(exhibitorIdKey));
            } else {
                callFinish(event);
            }
        } else {
            ViewUtils.showToast(event.errorMsgResId);
        }
    }

    /**
     * Only a manual registration that created a new account shows an alert first, and finishing
     * happens when that alert is confirmed. Every other source finishes immediately.
     */
    private void callFinish(VisitorRegisteredEvent event) {
        switch (event.registerSource) {
            case MANUAL:
                if (event.accountCreated) {
                    showAlertAboutCreatingAccount();
                } else {
                    finishWithProperResult();
                }
                break;
            default:
                finishWithProperResult();
        }
    }

    private void getUsername(String name) {
        // Runs as an AsyncTask so that the blocking token request stays off the main thread.
        new GetUsernameTask(this, name, SCOPE).execute();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onShowHideProgressDialog(ShowHideProgressDialogEvent event) {
        showProgressDialog(event.show);
    }

    /**
     * Shares its name with the handler above, but the bus dispatches by parameter type, so this
     * one receives check-in events. Events whose checkin is null are ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onShowHideProgressDialog(CheckinPerformedEvent event) {
        if (event.checkin != null) {
            this.checkin = event.checkin;
            finishWithProperResult();
        }
    }

    private void showAlertAboutCreatingAccount() {
        AlertTools.showSingleButtonAlert(this, R.string.dialog_info, R.string.login_account_created_by_email,
                R.string.alert_positive_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithProperResult();
                    }
                });
    }

    /**
     * A non-static inner class, so it can construct LoginRegisterVisitorRunnable with access to
     * the enclosing activity.
     */
    public class GetUsernameTask extends AsyncTask<Void, Void, Void> {

        Activity  mActivity;
        String mEmail;
        String mScope;

        GetUsernameTask(Activity activity, String googleEmail, String scope) {
            this.mActivity = activity;
            this.mScope = scope;
            this.mEmail = googleEmail;
        }

        /**
         * Executed asynchronously
         */
        @Override
        protected Void doInBackground(Void... params) {
            // After a token is obtained, the backend call moves to the shared executor. If no
            // token is returned, or the fetch throws an IOException, nothing further happens.
            try {
                String token = fetchToken();
                if (token != null) {
                    ExecutorProvider.getInstance().execute(
                            new LoginRegisterVisitorRunnable(token, RegisterSource.GOOGLE));
                }
            } catch (IOException eee) {
            }
            return null;
        }

        /**
         * Gets an authentication token from Google and handles any
         * GoogleAuthException that may occur.
         */
        protected String fetchToken() throws IOException {
            try {
                // A blocking request for an OAuth token for the given account and scope.
                // Authentication exceptions lead to a null return, which the caller treats as "no
                // token".
                return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            } catch (UserRecoverableAuthException userRecoverableException) {
            } catch (GoogleAuthException fatalException) {
            }
            return null;
        }

    }
}
