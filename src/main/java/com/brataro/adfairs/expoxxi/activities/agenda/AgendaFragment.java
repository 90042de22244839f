/*
 * Lists one day's agenda events; a tap opens AgendaDetailsActivity and a long press toggles a
 * reminder in place. The day comes from newInstance and survives recreation through the saved
 * state, while the events arrive later as an EventsPerDayReloadEvent on the Otto bus, listened to
 * only between onResume and onPause. The last viewed day and scroll position are written to static
 * fields on AgendaContainerFragment on clicks and when a user scroll settles, and onResume
 * restores the position when this fragment shows that same day.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.EventsPerDayReloadEvent;
import com.brataro.adfairs.expoxxi.utils.notifications.NotificationTools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AgendaFragment extends ListFragment {
    private static final String TAG = "AgendaFragment TestD";
    private static final String DAY_PARCEL_KEY = "day parcel key";
    /**
     * Key into the per-day map passed to reloadData; set directly by newInstance, so after
     * recreation only the saved state restores it.
     */
    private Day mCurrentDay;
    private SimpleAgendaAdapter mAgendaAdapter;
    private EventComparator eventComparator = new EventComparator();
    /**
     * The same list object is handed to the adapter and refilled in place by reloadData.
     */
    private List<Event> mEvents = new ArrayList<>();
    /**
     * The stored fair ID is narrowed to int here and passed to AppUtils when building reminder
     * intents.
     */
    private int mFairId;

    public static AgendaFragment newInstance(Day day) {
        AgendaFragment af = new AgendaFragment();
        af.mCurrentDay = day;
        return af;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agenda_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved day replaces the one from newInstance, which is lost when the system recreates
        // the fragment.
        if (savedInstanceState != null) {
            mCurrentDay = savedInstanceState.getParcelable(DAY_PARCEL_KEY);
        }
        mFairId = (int) PreferenceTools.getFairID(getActivity());

        getListView().setDividerHeight(0);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Records the first visible row, falling back to the touched position when the
                // list view is gone.
                AgendaContainerFragment.mLastWatchedScrollPosition = (getListView() != null ? getListView().getFirstVisiblePosition() : position);
                AgendaContainerFragment.mLastWatchedDay = mCurrentDay;
                Event clickedEvent = mAgendaAdapter.getItem(position);
                Date date = new Date();
                // Toggling is allowed until the start time, including exactly at it; for events
                // already begun the long press does nothing but is still consumed.
                if (!date.after(clickedEvent.fromDate)) {
                    View reminderIcon = view.findViewById(R.id.reminder_icon);
                    clickedEvent.isFavourite = !clickedEvent.isFavourite;
                    clickedEvent.save();
                    if (clickedEvent.isFavourite) {
                        reminderIcon.setVisibility(View.VISIBLE);
                        reminderIcon.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_in));
                        setAlert(clickedEvent.fromDate, clickedEvent);

                    } else {
                        reminderIcon.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_out));
                        reminderIcon.setVisibility(View.INVISIBLE);
                        cancelAlert(clickedEvent.eventID);
                    }
                }
                // Returning true consumes the long press so the item click does not also open the
                // details.
                return true;
            }
        });

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AgendaContainerFragment.mLastWatchedScrollPosition = (getListView() != null ? getListView().getFirstVisiblePosition() : position);
                AgendaContainerFragment.mLastWatchedDay = mCurrentDay;

                Intent intent = new Intent(getActivity(), AgendaDetailsActivity.class);
                Event event = mAgendaAdapter.getItem(position);
                intent.putExtra(AgendaDetailsActivity.EVENT_ID_KEY, event.eventID);
                // The type is chosen by exact class match: anything that is not exactly
                // GlobalEvent, a subclass included, is sent as an exhibitor event.
                intent.putExtra(AgendaDetailsActivity.EVENT_TYPE_KEY, event.getClass().equals(GlobalEvent.class) ?
                        AgendaDetailsActivity.EventType.EVENT_TYPE_GLOBAL : AgendaDetailsActivity.EventType.EVENT_TYPE_EXHIBITOR);
                // Enabled lets the details screen open the map; no fair ID is sent, so that screen
                // uses the stored one.
                intent.putExtra(AgendaDetailsActivity.ENABLED_KEY, true);
                startActivity(intent);
            }
        });

        mAgendaAdapter = new SimpleAgendaAdapter(getActivity(), mEvents);
        setListAdapter(mAgendaAdapter);

        // Saves the position only when a scroll started by touch comes to rest, using the last
        // first-visible row reported by onScroll.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisible = -1;
            private boolean userTouched;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    userTouched = true;
                }
                // userTouched is reset so a later non-touch scroll ending idle does not overwrite
                // the saved position.
                if (userTouched && scrollState == SCROLL_STATE_IDLE) {
                    AgendaContainerFragment.mLastWatchedDay = mCurrentDay;
                    AgendaContainerFragment.mLastWatchedScrollPosition = firstVisible;
                    userTouched = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtils.sendScreenName(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so reload events posted while paused are not received.
        BusProvider.getInstance().register(this);

        // Restores only for the same day, a set position and one within the list: position 12 with
        // 10 events is skipped.
        if (null != mCurrentDay && mCurrentDay.equals(AgendaContainerFragment.mLastWatchedDay)
                && AgendaContainerFragment.mLastWatchedScrollPosition != -1 &&
                mAgendaAdapter.getCount() > AgendaContainerFragment.mLastWatchedScrollPosition) {
            getListView().setSelection(AgendaContainerFragment.mLastWatchedScrollPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DAY_PARCEL_KEY, mCurrentDay);
    }

    /**
     * A day missing from the map leaves the list empty rather than keeping old events.
     */
    public void reloadData(HashMap<Day, ArrayList<Event>> eventPerDayMap) {
        mEvents.clear();
        if (eventPerDayMap.get(mCurrentDay) != null) {
            mEvents.addAll(eventPerDayMap.get(mCurrentDay));
        }
        mAgendaAdapter.setData(mEvents);
    }

    /**
     * Uses the event ID cast to int as the notification ID, matching AgendaDetailsActivity, so
     * reminders set here can be cancelled there.
     */
    private void setAlert(Date eventFromDate, Event event) {
        PendingIntent pendingIntent = AppUtils.getIntentForEventAlert(getActivity(), event, mFairId);
        NotificationTools.setNotification(getActivity(),
                getString(R.string.agenda_container_reminder), event.title, R.drawable.icon_push_ring_notification, pendingIntent, (int) event.eventID, eventFromDate, NotificationTools.NotificationType.AGENDA_EVENT);
    }

    private void cancelAlert(long eventID) {
        NotificationTools.cancelNotification(getActivity(), (int) eventID, NotificationTools.NotificationType.AGENDA_EVENT);
    }

    /**
     * A reload event without a map is ignored and the current list kept.
     */
    @Subscribe
    public void onEventsReload(EventsPerDayReloadEvent event) {
        if (null != event.eventsPerDay) {
            reloadData(event.eventsPerDay);
        }
    }

}
