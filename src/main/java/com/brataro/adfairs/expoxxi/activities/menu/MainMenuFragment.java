/*
 * Shows a list menu whose header displays the current fair's title, dates, cover and logo. Its
 * rows open other screens, log the user out, or switch to the fair list. onActivityCreated builds
 * the header, adapter and listeners once the host exists; the host is cast to both MainActivity
 * and AbsListView.OnScrollListener, so it must be both. Login state is re-read on every resume.
 * New-item counts for news and discounts are computed on a background executor and come back
 * through the event bus as a MenuItemsCountEvent, which is applied to the adapter. The fragment
 * listens on the bus only between onResume and onPause, and it creates a Google API client in
 * onStart and hands it back in onStop.
 */
package com.brataro.adfairs.expoxxi.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.ContainerActivity;
import com.brataro.adfairs.expoxxi.activities.FairsActivity;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.SettingsActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.activities.login.RegisterSource;
import com.brataro.adfairs.expoxxi.activities.menu.notifications.NotificationsActivity;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsActivity;
import com.brataro.adfairs.expoxxi.model.BaseModel;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.News;
import com.brataro.adfairs.expoxxi.utils.DateFormatter;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.DiscountsRefreshEvent;
import com.brataro.adfairs.expoxxi.utils.bus.MenuItemsCountEvent;
import com.brataro.adfairs.expoxxi.utils.bus.NewsRefreshEvent;
import com.brataro.adfairs.expoxxi.views.universal.CircleImageView;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class MainMenuFragment extends ListFragment implements AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * These header fields are filled by ButterKnife.inject from the inflated header view, not from
     * the fragment's own layout, so they stay null until onActivityCreated has run.
     */
    @InjectView(R.id.fairTitleTextView)
    TextView mAccountText;
    @InjectView(R.id.fairDateTextView)
    TextView mDateText;
    @InjectView(R.id.circleImage)
    CircleImageView mCircleImageView;
    @InjectView(R.id.fairImage)
    ImageView mCover;

    /**
     * Created in onActivityCreated; loadLoginData and the bus handlers call it directly, so they
     * depend on that step having run first.
     */
    private MainMenuListAdapter mAdapter;
    /**
     * Decides whether the LOGIN row logs out or opens the login screen.
     */
    private boolean mLoggedIn = false;
    /**
     * Taken from the host activity; the count runnable does nothing while this is null.
     */
    private FairEvent mFair = null;
    /**
     * Replaced with a new client on every onStart; logOut uses it for Google sign-out.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Selects which external provider logOut signs out of.
     */
    private RegisterSource loginSource;

    public static Fragment newInstance() {
        return new MainMenuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        if (activity != null) {
            // The list is passed as parent only for layout parameters; attachToRoot is false
            // because addHeaderView attaches the header.
            View listHeader = activity.getLayoutInflater().inflate(R.layout.account_drawer_layout, getListView(), false);

            ButterKnife.inject(this, listHeader);

            mFair = ((MainActivity) activity).getFair();
            // The header is added before setAdapter below, which ListView required before API 19.
            getListView().addHeaderView(listHeader);
            mAdapter = new MainMenuListAdapter(activity);

            // Must follow the adapter's creation, because loadLoginData pushes the login state
            // into mAdapter.
            loadLoginData();

            getListView().setAdapter(mAdapter);
            getListView().setOnItemClickListener(this);
            // Casting the host here throws ClassCastException if the activity does not implement
            // the scroll listener.
            getListView().setOnScrollListener((AbsListView.OnScrollListener) activity);

            mAccountText.setTypeface(FontWrapper.lightTypeface(activity));
            mDateText.setTypeface(FontWrapper.regularTypeface(activity));

            mAccountText.setText(mFair.title);
            // Builds one display string from the fair's start and end dates.
            mDateText.setText(DateFormatter.dateStringFromDateToData(mFair.fromDate, mFair.toDate));

            // ImageLoader fetches both images asynchronously and sets them on the views when they
            // arrive.
            ImageLoader.getInstance().displayImage(mFair.coverPhotoURL, mCover);
            ImageLoader.getInstance().displayImage(mFair.logoURL, mCircleImageView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header occupies list position 0, so subtracting one gives the adapter index: a tap
        // on list position 1 reads item 0. A header tap becomes -1, and the check below ignores
        // it.
        position -= 1;
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing() && position >= 0) {
            Timber.d("Menu position clicked %d", position);
            MainMenuListAdapter.MainMenuItem item = mAdapter.getItem(position);
            Intent intent = null;

            // Each case either sets intent for the shared launch at the end, or handles the click
            // itself and leaves intent null.
            switch (item.menuPos) {
                case TUTORIAL:
                    intent = new Intent(getActivity(), TutorialActivity.class);
                    break;
                case NEWS:
                    intent = new Intent(getActivity(), NewsActivity.class);
                    break;
                case OFFERS:
                    intent = ContainerActivity.getDiscountsFragmentIntent(getActivity());
                    break;
                case REMINDERS:
                    intent = new Intent(getActivity(), NotificationsActivity.class);
                    break;
                case HOW_TO_GET_THERE:
                    if (mFair != null) {
                        // Builds a directions URL to the fair's coordinates: latitude 52.2 and
                        // longitude 21.0 give "...daddr=52.2,21.0". With no fair loaded, no intent
                        // is made and the tap does nothing.
                        String uriString = "http://maps.google.com/maps?daddr=" + mFair.latitude + "," + mFair.longitude;
                        Uri uri = Uri.parse(uriString);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    break;
                // Opens the fair list and finishes the current activity, returning early so the
                // shared launch below is skipped.
                case ALL_FAIRS:
                    Intent fairsIntent = new Intent(getActivity(), FairsActivity.class);
                    activity.startActivity(fairsIntent);
                    activity.finish();
                    return;
                case SETTINGS:
                    intent = new Intent(getActivity(), SettingsActivity.class);
                    break;
                case LOGIN:
                    // The LOGIN row acts as a toggle. When logged in it logs out with no new
                    // screen; otherwise it opens LoginActivity.
                    if (mLoggedIn) {
                        logOut();
                    } else {
                        Timber.d("Log in clicked");
                        intent = new Intent(getActivity(), LoginActivity.class);
                    }
                    break;
                case ABOUT:
                    intent = ContainerActivity.getInfoFragmentIntent(getActivity());
                    break;
            }

            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Clears local check-ins and the app session first, then signs out of the provider recorded in
     * loginSource. Sources other than FACEBOOK and GOOGLE get only the local logout. Finally the
     * adapter is told there is no user.
     */
    private void logOut() {
        Timber.d("Logout in clicked");
        removeAllCheckins();
        LoginManager.logoutUser();
        switch (loginSource) {
            case FACEBOOK:
                // Initialises the Facebook SDK with the application context before its login
                // manager is used to log out.
                FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
                com.facebook.login.LoginManager.getInstance().logOut();
                break;
            case GOOGLE:
                // Google sign-out is asynchronous and uses the client created in onStart; the
                // callback only logs the result.
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Timber.d("Google account loggedOut");
                    }
                });
        }
        // The local state and the adapter change at once, without waiting for the Google sign-out
        // result.
        mLoggedIn = false;
        mAdapter.setLoggedIn(mLoggedIn, null);
    }

    private void removeAllCheckins() {
        // Deletes every stored Checkin row, then clears the checked-in state kept on exhibitors.
        BaseModel.deleteAll(Checkin.class);
        Exhibitor.uncheckInExhibitors();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so bus events reach this fragment
        // only while it is resumed.
        BusProvider.getInstance().register(this);
        loadLoginData();
        // Recounts on every resume, off the main thread, so the badges reflect items added while
        // the fragment was hidden.
        ExecutorProvider.getInstance().execute(mLoadCountsRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtils.sendScreenName(this);
        // A fresh client is built on each start and passed to stopAutoManage in onStop.
        googleApiClient = LoginManager.getGoogleApiClient(getActivity(), this, this);
    }

    @Override
    public void onStop() {
        LoginManager.stopAutoManage(googleApiClient, getActivity());
        super.onStop();
    }

    private void loadLoginData() {
        // The user counts as logged in exactly when the stored visitor token is non-empty.
        mLoggedIn = !LoginManager.getVisitorToken().isEmpty();
        loginSource = LoginManager.getLoggedUserRegisterSource();
        mAdapter.setLoggedIn(mLoggedIn, loginSource);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * A news refresh may change the unread count, so the counts are recomputed in the background.
     */
    @Subscribe
    public void onNewsRefresh(NewsRefreshEvent event) {
        ExecutorProvider.getInstance().execute(mLoadCountsRunnable);
    }

    /**
     * Same recount as for news, triggered by a discounts refresh.
     */
    @Subscribe
    public void onDiscountsRefresh(DiscountsRefreshEvent event) {
        ExecutorProvider.getInstance().execute(mLoadCountsRunnable);
    }

    @Subscribe
    public void onItemsCountLoaded(MenuItemsCountEvent event) {
        Timber.d("New discounts count: %s; new news count: %s", event.discountsCount, event.newsCount);
        // Both counts are stored before refresh, so the list redraws once with the new values.
        mAdapter.setDiscountsCount(event.discountsCount);
        mAdapter.setNewsCount(event.newsCount);
        mAdapter.refresh();
    }

    /**
     * Counts the news and discounts for the current fair that are newer than the last time each
     * list was opened, comparing epoch milliseconds from getTime. It posts them as one event; note
     * that the constructor takes news first and discounts second.
     */
    private Runnable mLoadCountsRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFair != null) {
                int discounts = Discount.getDiscountsCount(mFair.fairEventID, mFair.status.lastDiscountsOpenedDate.getTime());
                int news = News.getNewsCount(mFair.fairEventID, mFair.status.lastNewsOpenedDate.getTime());
                BusProvider.getInstance().post(new MenuItemsCountEvent(news, discounts));
            }
        }
    };

    /**
     * Connection failures are ignored; the client is used only for sign-out.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Only logs the connection; no state depends on it.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Timber.tag("GOOGLE").d("LoggedIn");
    }

    /**
     * Suspension is ignored.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }
}
