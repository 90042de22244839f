/*
 * Settings screen that switches push notifications for the currently selected fair on and off, and
 * opens the licenses dialog and the privacy policy page. onActivityCreated builds the GcmClient
 * and loads the fair from the stored id. Both must exist before onResume attaches the switch
 * listener and sets the switch's first state. Flipping the switch starts an asynchronous register
 * or unregister through GcmClient. Progress comes back as GcmStateChangedEvent on the bus, and
 * handleGcmFinished stores the outcome in the fair's status, schedules or cancels the fair-start
 * notification, and starts DiscountsNotificationService.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.IntentTools;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.GcmStateChangedEvent;
import com.brataro.adfairs.expoxxi.utils.gcm.GcmClient;
import com.brataro.adfairs.expoxxi.utils.notifications.DiscountsNotificationService;
import com.brataro.adfairs.expoxxi.utils.notifications.NotificationTools;
import com.brataro.adfairs.expoxxi.views.universal.BetterSwitch;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    @InjectView(R.id.push_layout)
    protected LinearLayout mSwitchLayout;
    @InjectView(R.id.push_switch)
    protected BetterSwitch mPushSwitch;
    @InjectView(R.id.licenses)
    protected TextView mLicenses;
    private GcmClient mGcmClient;
    private FairEvent mFairEvent;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so layout params from the container are not
        // applied to the root.
        View v = inflater.inflate(R.layout.settings_fragment, null);
        // Injection happens here so the view fields are set before onActivityCreated attaches
        // listeners to them.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGcmClient = new GcmClient(getActivity());
        long fairId = PreferenceTools.getFairID(getActivity());
        mFairEvent = FairEvent.getFairEvent(fairId);
        mSwitchLayout.setOnClickListener(this);
        mLicenses.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so GCM state events that arrive while the fragment is
        // paused do not reach this fragment.
        BusProvider.getInstance().register(this);
        // The listener is attached before setInitialPushSwitchState, so that method sets the
        // switch through setCheckedProg rather than setChecked.
        mPushSwitch.setOnCheckedChangeListener(new OnPushSwitchListener());

        setInitialPushSwitchState();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        Context context = getActivity();
        if (context != null) {
            if (v == mLicenses) {
                AppUtils.showLicensesDialog(context);
            } else if (v == mSwitchLayout) {
                // Tapping the whole row toggles the switch; setChecked fires OnPushSwitchListener
                // when the state actually changes, which starts registration or unregistration.
                mPushSwitch.setChecked(!mPushSwitch.isChecked());
            }
        }
    }

    /**
     * Without a client, or when push is supported and Play Services are available, the switch
     * shows the stored isRegisteredToPush flag. If push is supported but Play Services are
     * missing, the switch is unchecked. If push is unsupported, the row is disabled and the switch
     * is left unchanged.
     */
    private void setInitialPushSwitchState() {
        if (mGcmClient == null) {
            mPushSwitch.setCheckedProg(mFairEvent.status.isRegisteredToPush);
        } else if (mGcmClient.isPushSupported()) {
            if (mGcmClient.isPlayServicesAvailable()) {
                mPushSwitch.setCheckedProg(mFairEvent.status.isRegisteredToPush);
            } else {
                mPushSwitch.setCheckedProg(false);
            }
        } else {
            mSwitchLayout.setEnabled(false);
        }
    }

    @Subscribe
    public void onGcmStateChanged(GcmStateChangedEvent event) {
        // mConsumed is set only at the end, so each event is handled once even when several
        // subscribers receive the same instance.
        if (!event.mConsumed) {
            switch (event.mCurrentState) {
                case SENDING_MESSAGE:
                    // The switch stays disabled while a message is in flight; handleGcmFinished
                    // re-enables it for both results.
                    mPushSwitch.setEnabled(false);
                    break;

                case REGISTRATION_FINISHED:
                    handleGcmFinished(true, event.mSuccess);
                    break;

                case UNREGISTRATION_FINISHED:
                    handleGcmFinished(false, event.mSuccess);
                    break;

                default:
                    break;
            }

            event.mConsumed = true;
        }
    }


    /**
     * register tells whether the result is for a registration (true) or an unregistration (false).
     * On success, both status flags take that value. On failure, a toast is shown and the switch
     * returns to the stored isRegisteredToPush. In both cases the status is saved and the switch
     * is re-enabled.
     */
    private void handleGcmFinished(boolean register, boolean success) {
        if (success) {
            mFairEvent.status.isRegisteredToPush = register;
            mFairEvent.status.shouldBeRegisteredToPush = register;
            mPushSwitch.setCheckedProg(register);
            if (register) {
                Intent mainActivity = new Intent(getActivity(), MainActivity.class);
                // Cast to long so the extra has the same long type that SplashActivity puts under
                // "fair_id".
                mainActivity.putExtra("fair_id", (long) mFairEvent.fairEventID);

                String pushText = String.format(getString(R.string.notification_fair_tomorrow), mFairEvent.title);
                // The fair id is used as the request code, so each fair keeps its own PendingIntent
                // and FLAG_UPDATE_CURRENT only replaces the extras of that fair's intent.
                PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), mFairEvent.fairEventID, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                // The notification is keyed by the fair id and FAIR_START, which are the same pair
                // passed to cancelNotification below, and it is tied to the fair's fromDate.
                NotificationTools.setNotification(getActivity(), getString(R.string.app_name),
                        pushText, R.drawable.icon_push_ring_notification, contentIntent, mFairEvent.fairEventID,
                        mFairEvent.fromDate, NotificationTools.NotificationType.FAIR_START);

            } else {
                NotificationTools.cancelNotification(getActivity(), mFairEvent.fairEventID, NotificationTools.NotificationType.FAIR_START);
            }

        } else {
            Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
            mPushSwitch.setCheckedProg(mFairEvent.status.isRegisteredToPush);
        }
        mFairEvent.status.save();
        mPushSwitch.setEnabled(true);
        Context context = getActivity();
        // getActivity() is null once the fragment is detached, so the service is started only
        // while a context is still available.
        if (context != null) {
            context.startService(DiscountsNotificationService.getIntent(context, mFairEvent.fairEventID));
        }
    }

    private class OnPushSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Timber.i("Push onCheckedChanged; isChecked: %s", isChecked);
            // Every change of the switch is reported with the stored fair id before registration
            // or unregistration starts.
            TrackerUtils.postFairPushSettings(PreferenceTools.getFairID(getContext()), isChecked);
            if (isChecked) {
                registerForPush(true);
            } else {
                unregisterFromPush();
            }
        }
    }

    /**
     * If checkPlayServices fails, the switch is unchecked again. An empty stored registration id
     * triggers a full background registration; otherwise the existing id is sent to the backend
     * with true.
     */
    private void registerForPush(boolean shouldRetryConnection) {
        if (mGcmClient.checkPlayServices(shouldRetryConnection)) {
            String regid = mGcmClient.getRegistrationId();
            if (regid.isEmpty()) {
                Timber.i("Launching registration in background");
                mGcmClient.registerInBackground(mFairEvent.fairEventID);
            } else {
                mGcmClient.sendRegistrationIdToBackendAsync(true, regid, mFairEvent.fairEventID);
                Timber.i("Sending registration to backend in background");
            }
        } else {
            Timber.i("No valid Google Play Services APK found.");
            mPushSwitch.setCheckedProg(false);
        }
    }

    /**
     * Sends the current registration id with false. The switch is not touched here and stays
     * unchecked unless a later bus event resets it.
     */
    private void unregisterFromPush() {
        Timber.i("unregisterFromPush");
        String regid = mGcmClient.getRegistrationId();
        mGcmClient.sendRegistrationIdToBackendAsync(false, regid, mFairEvent.fairEventID);
    }

    /**
     * This is bound by the generated view injector, not through onClick(View).
     */
    @OnClick(R.id.terms_of_service)
    public void showTermsOfService() {
        IntentTools.startUrlIntent(getActivity(), ApiClient.getPrivacyPolicyURL());
    }

}
