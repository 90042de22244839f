/*
 * Launch screen: it sets up crash reporting, shows the tutorial on the very first start, and on
 * every resume starts push registration, an instance update and, after a short delay, a fair
 * download behind a modal loading dialog. The download's result arrives on the bus as
 * FairDownloadedEvent. An unlocked fair is stored as the current fair and opened one second later;
 * every other case only shows a toast. All delayed steps run through mHandler, and onPause removes
 * them, so leaving the screen before a delay ends cancels that step until the next resume posts it
 * again.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;
import com.brataro.adfairs.expoxxi.adfairs.AdfairsActivity;
import com.brataro.adfairs.expoxxi.adfairs.DownloadUpdateFairRunnable;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.UpdateInstanceRunnable;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ConnectionErrorEvent;
import com.brataro.adfairs.expoxxi.utils.bus.FairDownloadedEvent;
import com.brataro.adfairs.expoxxi.utils.gcm.PushRegistrationService;
import com.brataro.adfairs.expoxxi.utils.service.DownloadUpdateService;
import com.squareup.otto.Subscribe;

import io.fabric.sdk.android.Fabric;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {

    private Handler mHandler;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialized before the layout and other setup, so failures later in
        // onCreate are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash_activity);

        mHandler = new Handler();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        startTutorialIfFirstStart();
    }

    private void startTutorialIfFirstStart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String key = "first_start_pref";
        // A missing key reads as true, so only a fresh install counts as a first start. The flag
        // is written false before the tutorial launches, so the tutorial is shown only once.
        boolean isFirstStart = prefs.getBoolean(key, true);
        if (isFirstStart) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, false);
            editor.apply();
            TutorialActivity.startTutorial(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        Intent gcmIntent = new Intent(this, PushRegistrationService.class);
        startService(gcmIntent);

        // Runs on the shared executor, off the main thread, without waiting for a result.
        ExecutorProvider.getInstance().execute(new UpdateInstanceRunnable());
        loadFairs();
    }

    private void loadFairs() {
        // Posted through mHandler so that onPause can cancel the download start if the user leaves
        // within AppConst.DEFAULT_HANDLER_DELAY.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEventOnly();
            }
        }, AppConst.DEFAULT_HANDLER_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback. This includes the one-second open posted by
        // hideLoadingAndOpen, so a pause inside that second leaves the fair unopened until the
        // next resume downloads it again.
        mHandler.removeCallbacksAndMessages(null);
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The id is stored first. -1L means no fair and leads to FairsActivity; any other id opens
     * MainActivity with it as "fair_id". The flags and finish() keep the splash screen out of the
     * back stack.
     */
    private void start(long fairID) {
        PreferenceTools.setFairID(this, fairID);
        Intent intent;
        if (fairID == -1L) {
            intent = new Intent(this, FairsActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("fair_id", fairID);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startEventOnly() {
        Timber.d("onFairSelected");
        // The dialog cannot be cancelled, so it stays up until onFairDownloaded hides it.
        showLoadingDialog();
        ExecutorProvider.getInstance().execute(new DownloadUpdateFairRunnable());
    }

    private void startAdfairs() {
        Intent intent = new Intent(this, AdfairsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void checkCurrentFairs() {
        Date currentDate = new Date();
        // Selects fairs whose time span strictly contains the current time in milliseconds; a fair
        // that starts exactly now does not match.
        List<FairEvent> list = new Select()
                .from(FairEvent.class)
                .where("fromDate < ?", currentDate.getTime())
                .and("toDate > ?", currentDate.getTime())
                .execute();

        boolean logged = false;
        // A fair is opened directly only when exactly one fair is running and it is both unlocked
        // and already opened. For example, two overlapping fairs, or one locked fair, both fall
        // through to startNormal.
        if (list.size() == 1) {
            FairEvent fairEvent = list.get(0);
            if (fairEvent.isUnlocked && fairEvent.status.wasOpened) {
                start(fairEvent.fairEventID);
                logged = true;
            }
        }
        if (!logged) {
            startNormal();
        }
    }

    /**
     * Falls back to the stored fair id. If no fair exists for it, or that fair was never opened or
     * is locked, -1L sends the user to the fair list.
     */
    private void startNormal() {
        long fairID = PreferenceTools.getFairID(getApplicationContext());

        FairEvent event = FairEvent.getFairEvent(fairID);

        if (event != null && event.status.wasOpened && event.isUnlocked) {
            start(event.fairEventID);
        } else {
            fairID = -1L;
            start(fairID);
        }

    }

    private void openDownloadedFair(final FairEvent fairEvent) {
        Timber.d("openDownloadedFair e");
        // The status is written only when the flag changes, avoiding a save on every later open.
        if (!fairEvent.status.wasOpened) {
            fairEvent.status.wasOpened = true;
            fairEvent.status.save();
        }

        AppUtils.openFair(this, fairEvent.fairEventID, AppConst.EMPYT_ID);
        finish();
        Timber.d("openDownloadedFair x");
    }

    /**
     * The outcomes are checked in order: a failed download shows a connection problem; no fair
     * means no fairs yet; a fair without status shows a connection problem; a locked fair means no
     * fairs yet. Only an unlocked fair is opened, and it keeps the dialog up for one more second.
     */
    @Subscribe
    public void onFairDownloaded(FairDownloadedEvent event) {
        Timber.d("onFairDownloaded e");
        if (!event.success) {
            Timber.w("onFairDownloaded failure");
            showConnectionProblem();
            hideLoadingDialog();
            return;
        }

        if (event.fairEvent == null) {
            hideLoadingDialog();
            showNoFairs();
        } else {
            if (event.fairEvent.status == null) {
                hideLoadingDialog();
                showConnectionProblem();
            } else {
                if (event.fairEvent.isUnlocked) {
                    hideLoadingAndOpen(event.fairEvent);
                    Timber.d("onFairDownloaded x");
                } else {
                    hideLoadingDialog();
                    showNoFairs();
                }
            }
        }
    }

    /**
     * The fair id is stored and the update service started before the delay, so both run even if
     * the delayed open is later removed in onPause.
     */
    private void hideLoadingAndOpen(final FairEvent fairEvent) {
        PreferenceTools.setFairID(this, fairEvent.fairEventID);
        DownloadUpdateService.startService(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                openDownloadedFair(fairEvent);
            }
        }, 1000);
    }

    /**
     * This only shows the toast; the loading dialog is left as it is.
     */
    @Subscribe
    public void onConectionError(ConnectionErrorEvent event) {
        showConnectionProblem();
    }

    protected void showConnectionProblem() {
        Toast.makeText(this, getResources().getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
    }

    protected void showNoFairs() {
        Toast.makeText(this, getResources().getString(R.string.no_fair_yet), Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is created once and reused until hideLoadingDialog clears it. Nothing is shown
     * while the activity is finishing, and an IllegalArgumentException from show() is logged
     * instead of crashing the splash screen.
     */
    private void showLoadingDialog() {
        if (!isFinishing()) {
            try {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage(getString(R.string.api_client_fairs_downloading));
                    mProgressDialog.setIndeterminate(true);
                }
                mProgressDialog.show();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Timber.e("IllegalArgumentException on showing Dialog");
            }
        }
    }

    private void hideLoadingDialog() {
        if (mProgressDialog != null && !isFinishing()) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Timber.e("IllegalArgumentException on hiding Dialog");
            }
        }
        // The field is cleared even when the activity is finishing and no dismiss happened, so the
        // next showLoadingDialog builds a new dialog.
        mProgressDialog = null;
    }
}
