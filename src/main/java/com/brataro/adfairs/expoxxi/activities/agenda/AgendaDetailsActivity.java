/*
 * Shows one agenda event, chosen by the ID, type and fair passed in the launching intent, and lets
 * the user toggle a reminder for it or jump to its venue in MainActivity. onCreate injects the
 * views and reads two colours, then setUpViewBasedData loads an ExhibitorEvent or GlobalEvent,
 * fills the title, time, location and exhibitor rows, and decides which controls are visible. The
 * event's venue is shared by the click handlers and by MapTask, which renders a map preview off
 * the main thread and is cancelled in onPause. Toggling the reminder saves the event's favourite
 * flag, then schedules or cancels a notification keyed by the event ID and reports the change.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.map.MapManager;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.model.Venue;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;
import com.brataro.adfairs.expoxxi.utils.notifications.NotificationTools;
import com.brataro.adfairs.expoxxi.views.agenda.AgendaDetailsExhibitorRow;
import com.brataro.adfairs.expoxxi.views.agenda.AgendaDetailsRow;

import java.util.Date;

import timber.log.Timber;

public class AgendaDetailsActivity extends BaseActivity {
    /**
     * Intent extra keys read in setUpViewBasedData; AgendaFragment fills the ID, type and enabled
     * extras when opening this screen.
     */
    public static String EVENT_ID_KEY = "agenda key";
    public static String EVENT_TYPE_KEY = "event type";
    public static String EVENT_FAIR_ID_KEY = "event fair id key";
    public static String ENABLED_KEY = "enabled key";

    @InjectView(R.id.mapImageView) ImageView mapImageView;
    @InjectView(R.id.progressBar) ProgressBar progressBar;

    // Reminders
    @InjectView(R.id.agenda_add_to_fav_btn) View favoriteButton;
    @InjectView(R.id.agenda_details_button_text) TextView favoriteButtonText;
    @InjectView(R.id.agenda_details_button_image) ImageView favoriteButtonImage;

    // Event data
    @InjectView(R.id.pinView) ImageView pinView;
    @InjectView(R.id.agenda_details_description) TextView descriptionView;
    @InjectView(R.id.agenda_details_title) TextView titleView;
    @InjectView(R.id.agenda_details_row) AgendaDetailsRow agendaDetailsRow;
    @InjectView(R.id.agenda_details_exhibitor_row) AgendaDetailsExhibitorRow agendaDetailsExhibitorRow;

    @InjectView(R.id.naviButton) Button naviButton;

    /**
     * At most one preview task is tracked: any running task is cancelled and cleared before a new
     * one starts and again in onPause.
     */
    private MapTask mapTask;
    /**
     * Stays null when the ID or type extra is missing, so the click handlers check it before use.
     */
    private Event event = null;
    private Venue venue = null;

    /**
     * Both colours are read in bindViews, which runs before setUpViewBasedData calls
     * setButtonFavoriteState; with the order reversed the tints would be 0.
     */
    private int contentGrayColor;
    private int mainTintColor;

    /**
     * Defaults to false when the extra is absent, which hides the navigation button and makes map
     * clicks do nothing.
     */
    private boolean isEnabled;
    private long mFairId;

    public enum EventType {
        EVENT_TYPE_EXHIBITOR,
        EVENT_TYPE_GLOBAL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_details_activity);
        // Must run before any injected view field is touched, or those fields are still null.
        ButterKnife.inject(this);
        setUpToolbarForBackBtn(getString(R.string.app_name));
        bindViews();
        setUpViewBasedData();
    }

    private void bindViews(){
        mainTintColor = ContextCompat.getColor(this, R.color.mainTintColor);
        contentGrayColor = ContextCompat.getColor(this, R.color.contentGrayTextColor);
    }

    private void setUpViewBasedData() {
        // -1 marks a missing extra for both the event ID and the fair ID.
        long eventID = getIntent().getLongExtra(EVENT_ID_KEY, -1);
        EventType eventType = (EventType) getIntent().getSerializableExtra(EVENT_TYPE_KEY);
        mFairId = getIntent().getLongExtra(EVENT_FAIR_ID_KEY, -1);
        isEnabled = getIntent().getBooleanExtra(ENABLED_KEY, false);

        // A missing fair ID falls back to the stored one, while a supplied one is persisted as the
        // current fair.
        if(mFairId == -1){
            mFairId = PreferenceTools.getFairID(this);
        } else {
            PreferenceTools.setFairID(this, mFairId);
        }

        // With no ID or type nothing is loaded and the activity stays open with empty views; only
        // a failed lookup finishes it.
        if (eventID != -1 && eventType != null) {
            switch (eventType) {
                case EVENT_TYPE_EXHIBITOR:
                    event = ExhibitorEvent.getSingle(mFairId, eventID);
                    break;
                case EVENT_TYPE_GLOBAL:
                    event = GlobalEvent.getSingle(mFairId, eventID);
                    break;
            }

            if (event != null) {
                String locationString ="";

                // Exhibitor events take their location text from the event and their venue from
                // the exhibitor's stand.
                if (event instanceof ExhibitorEvent){
                    final Exhibitor exhibitor = ((ExhibitorEvent)event).exhibitor;
                    agendaDetailsExhibitorRow.setVisibility(View.VISIBLE);
                    agendaDetailsExhibitorRow.setData(exhibitor);
                    locationString = event.getEventLocation(this);
                    venue = exhibitor.getStand();
                }else{
                    agendaDetailsExhibitorRow.setVisibility(View.GONE);
                    // A global event without a spot keeps an empty location and a null venue,
                    // which later hides the pin, map and navigation button.
                    if(((GlobalEvent)event).getEventSpot() !=null){
                        locationString = ((GlobalEvent)event).getEventSpot().getLocationString(this);
                    }
                    venue = ((GlobalEvent)event).getEventSpot();
                }

                // Without a separate title, title and description are combined in the title view
                // and the description view is left untouched.
                if (event.hasSeparateTitle()) {
                    titleView.setText(event.getTitle());
                    descriptionView.setText(event.getDescription());
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setText(event.getTitlePlusDescription());
                }

                agendaDetailsRow.setData(event.fromDate, event.toDate, locationString);
                setButtonFavoriteState(event.isFavourite);

                boolean venueSet = venue != null;
                // The reminder button only shows while the start is still ahead: an event starting
                // at 10:00 opened at 10:05 shows no button.
                ViewUtils.showView(favoriteButton, new Date().before(event.fromDate));
                ViewUtils.showView(pinView, venueSet);
                // Navigation needs both the enabled flag and a venue.
                ViewUtils.showView(naviButton, isEnabled && venueSet);
                ViewUtils.showView(mapImageView, venueSet);

                // Runs after the visibility calls so the map preview is only requested for a known
                // venue.
                setUpMapTask();

            } else {
                Timber.w("Event is null!!");
                finish();
            }
        }
    }

    /**
     * Cancels any earlier preview before starting one for the current venue; a null venue leaves
     * no task running.
     */
    private void setUpMapTask(){
        if (mapTask != null) {
            mapTask.cancel(true);
            mapTask = null;
        }

        if (venue != null){
            mapTask = new MapTask();
            mapTask.execute(venue);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, so coming back to this screen counts as another open.
        if(event instanceof ExhibitorEvent){
            AdfairsTracker.getInstance().exhibitorEventOpened(mFairId, ((ExhibitorEvent)event).exhibitorId, event.eventID);
        }
        if (mapTask == null && mapImageView.getDrawable() == null) {
            setUpMapTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) routes the task to onCancelled instead of onPostExecute, so the progress
        // bar still gets hidden.
        if (mapTask != null) {
            mapTask.cancel(true);
            mapTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Up navigation just finishes; the super call still runs afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * true shows the remove icon and text tinted with the main colour; false shows the add icon
     * and text in gray.
     */
    private void setButtonFavoriteState(final boolean favoriteState) {
        favoriteButtonImage.setImageResource(favoriteState ? R.drawable.remove_fav_button : R.drawable.add_to_reminded_events_button_image);
        favoriteButtonText.setText(favoriteState ? R.string.button_agenda_details_favorite_remove : R.string.button_agenda_details_favorite_add);
        favoriteButtonImage.setColorFilter(favoriteState ? mainTintColor : contentGrayColor);
        favoriteButtonText.setTextColor(favoriteState ? mainTintColor : contentGrayColor);
    }

    /**
     * The notification fires at the event's start and uses the event ID cast to int as its ID, the
     * same ID cancelAlert and AgendaFragment use, so either screen can cancel it.
     */
    private void setAlert(Date eventFromDate, Event event) {
        PendingIntent pendingIntent = AppUtils.getIntentForEventAlert(this, event, mFairId);
        NotificationTools.setNotification(this,
                this.getString(R.string.agenda_container_reminder), event.title, R.drawable.icon_push_ring_notification, pendingIntent, (int) event.eventID, eventFromDate, NotificationTools.NotificationType.AGENDA_EVENT);
    }

    private void cancelAlert(long eventID) {
        NotificationTools.cancelNotification(this, (int) eventID, NotificationTools.NotificationType.AGENDA_EVENT);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes activities
     * above it; the extras ask it to navigate to the venue.
     */
    @OnClick(R.id.naviButton)
    public void onNaviBtnClick() {
        if (venue != null){
            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("venueID", venue.venueID);
            intent.putExtra("navigate", true);

            startActivity(intent);
        }

    }

    @OnClick(R.id.agenda_add_to_fav_btn)
    public void onAddToFavBtnClick() {
        // The flag is flipped and saved before the notification is set or cancelled, then the
        // change is reported and the button redrawn to match.
        if (event != null) {
            event.isFavourite = !event.isFavourite;
            event.save();

            if (event.isFavourite) {
                setAlert(event.fromDate, event);
            } else {
                cancelAlert(event.eventID);
            }
            TrackerUtils.postEventReminder(mFairId, event.eventID, event.isFavourite);
            setButtonFavoriteState(event.isFavourite);
        }
    }

    /**
     * Unlike navigation, which only depends on button visibility, a map click also checks
     * isEnabled here because the map view is visible whenever a venue exists.
     */
    @OnClick(R.id.mapImageView)
    public void onMapClick() {
        if (isEnabled && venue != null){
            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("venueID", venue.venueID);
            intent.putExtra("showMap", true);

            startActivity(intent);
        }
    }

    /**
     * onPreExecute measures the image view on the main thread, doInBackground draws the preview at
     * that size, and onPostExecute shows it; mapBitmap carries the result between threads.
     */
    private class MapTask extends AsyncTask<Venue, Void, Void> {
        private int mapWidth;
        private int mapHeight;
        Bitmap mapBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.showView(progressBar, true);
            // measure(0, 0) passes UNSPECIFIED specs, so the view reports its own desired size
            // even before layout has run.
            mapImageView.measure(0, 0);
            mapWidth = mapImageView.getMeasuredWidth();
            mapHeight = mapImageView.getMeasuredHeight();
        }

        @Override
        protected Void doInBackground(Venue... params) {
            if (params != null && params.length != 0){
                final Venue venue = params[0];
                // A venue without a room produces no bitmap; the progress bar is simply hidden
                // afterwards.
                if (venue != null && venue.room != null){
                    final MapManager mapManager = new MapManager(AgendaDetailsActivity.this);
                    mapBitmap = mapManager.createMapPreview(venue.room, venue, mapWidth, mapHeight);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            ViewUtils.showView(progressBar, false);
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            ViewUtils.showView(progressBar, false);
            // The bitmap is released from the task after being shown so the task no longer holds
            // it.
            if (mapImageView != null && mapBitmap != null){
                mapImageView.setImageBitmap(mapBitmap);
                mapBitmap = null;
            }

        }
    }

}
