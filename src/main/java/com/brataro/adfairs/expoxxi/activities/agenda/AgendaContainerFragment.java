/*
 * Shows a fair's agenda as one event list per day, with a day indicator above it, plus a separate
 * searchable list of all events. Loading runs in a background AsyncTask. reloadData fills mEvents
 * with the exhibitor and global events of the stored fair id, groups them by Day into
 * mEventsPerDay, and sorts the days and each day's events. onPostExecute then pushes the results
 * into the indicator, the day list and the search adapter. mSearchMode decides whether the day
 * views or the search list are visible. Bus registration lasts from onResume to onPause, so
 * refresh requests only reload while the fragment is resumed.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.ExhibitorEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.EventsPerDayReloadEvent;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshEventsEvent;
import com.brataro.adfairs.expoxxi.utils.notifications.NotificationTools;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.brataro.adfairs.expoxxi.widgets.FakeTitlePageIndicator;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class AgendaContainerFragment extends BaseFragment {
    private static final String TAG = "AgendaCotainer TestD";

    public static int mLastWatchedScrollPosition = -1;
    public static Day mLastWatchedDay = null;

    @InjectView(R.id.searchListView) protected ListView mSearchListView;
    @InjectView(R.id.indicator) protected FakeTitlePageIndicator mIndicator;
    @InjectView(R.id.empty_space_view) protected EmptySpaceView mEmptySpaceView;
    @InjectView(R.id.loading_view) protected FrameLayout mLoadingView;
    @InjectView(R.id.events_listview) protected ListView mEventsListView;

    private SearchView mSearchView;
    private MenuItem mSearchMenuItem;

    /**
     * Index into mSortedDays of the day being shown. It is set by indicator page changes and kept
     * across reloads, so every use first checks it against the current list size.
     */
    public int mCurrentDayPosition = 0;
    /**
     * Written by reloadData on a pool thread and read by onPostExecute on the UI thread; both hold
     * the fragment's lock.
     */
    private HashMap<Day, ArrayList<Event>> mEventsPerDay = new HashMap<Day, ArrayList<Event>>();
    /**
     * Keys of mEventsPerDay in DayComparator order. Reloads refill this same list object, and
     * DaysPagerAdapter copies it through setData.
     */
    private ArrayList<Day> mSortedDays = new ArrayList<Day>();

    private DaysPagerAdapter mAdapter;
    /**
     * The search adapter is built on this list, and reloadFilterData clears and refills it in
     * place rather than replacing it.
     */
    private List<Event> mEvents = new ArrayList<Event>();
    private SimpleAgendaAdapter mAgendaAdapter;
    private AgendaAdapter mSearchAdapter;
    private long mFairId;
    private boolean mShowFavorites = false;
    /**
     * True while the search action view is expanded or the search option was chosen. It governs
     * search-list visibility and the no-match message.
     */
    private boolean mSearchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_container_fragment, null);
        // Binds the @InjectView fields through the generated injector; every later use of those
        // views depends on this call.
        ButterKnife.inject(this, v);

        mIndicator.setTypeface(FontWrapper.regularTypeface(getActivity()));

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu callbacks can arrive while the fragment is detached, and the inflation and styling
        // below need the activity.
        if (getActivity() != null) {
            inflater.inflate(R.menu.agenda, menu);

            mSearchMenuItem = menu.findItem(R.id.action_agenda_search);

            setShowFavorites(mShowFavorites);

            mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
            mSearchView.setQueryHint(getResources().getString(R.string.menu_agenda_search));

            // Restyles the inner text field of the support SearchView, found by its internal id.
            SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete)mSearchView.findViewById(R.id.search_src_text);
            searchText.setTypeface(FontWrapper.regularTypeface(getActivity()));
            searchText.setBackgroundResource(R.drawable.search_background);

            mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    // Losing focus with an empty query collapses the item, which runs the collapse
                    // listener below and returns to the day views.
                    if (!focus && "".equals(mSearchView.getQuery().toString())) {
                        if (mSearchMenuItem != null)
                            mSearchMenuItem.collapseActionView();
                    }
                }
            });

            // Expanding switches to the search list and collapsing switches back. Both rely on
            // mSearchAdapter having been built in onActivityCreated.
            MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null)
                        mainActivity.hideFab();

                    mSearchMode = true;
                    setSearchVisible(true);
                    mSearchAdapter.notifyDataSetChanged();

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null)
                        mainActivity.showFab();

                    mSearchMode = false;
                    // After a collapse the search list stays visible only while favourites are
                    // shown.
                    setSearchVisible(mShowFavorites);
                    mSearchAdapter.notifyDataSetChanged();

                    return true;
                }
            });

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting reloads the flat event list only when favourites are shown;
                    // otherwise the typed filter already applies.
                    if (mShowFavorites) {
                        ReloadDataTask task = new ReloadDataTask(ReloadDataTask.RELOAD_FILTER_DATA);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    setShowFavorites(mShowFavorites);
                    mSearchView.clearFocus();

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Changes that arrive while the field lacks focus filter with an empty string,
                    // so they never narrow the list.
                    if (!mSearchView.hasFocus()) {
                        newText = "";
                    }

                    // Filtering is asynchronous; the adapter's OnPublishListener then updates
                    // visibility and the empty view.
                    mSearchAdapter.getFilter().filter(newText);
                    return true;
                }
            });

            // If the menu is rebuilt while still in search mode, collapsing the item lets the
            // collapse listener reset the mode and the visible views.
            if (mSearchMode && mSearchMenuItem != null)
                mSearchMenuItem.collapseActionView();
        }
    }

    /**
     * Exactly one of the two presentations is visible: either the day list with its indicator, or
     * the search list.
     */
    void setSearchVisible(boolean visible) {
        mEventsListView.setVisibility(visible ? View.GONE : View.VISIBLE);
        mIndicator.setVisibility(visible ? View.GONE : View.VISIBLE);
        mSearchListView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getShowFavorites() {
        return mShowFavorites;
    }

    // Intentionally does nothing; the favourites filter is not active.
    public void setShowFavorites(boolean showFavorites) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_agenda_search:
                // Shows the search list and reloads every event into mEvents so the search covers
                // fresh data; super's result is still returned.
                mSearchMode = true;
                setSearchVisible(true);
                new ReloadDataTask(ReloadDataTask.RELOAD_FILTER_DATA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fair id is read once here and used by every reload and every reminder.
        mFairId = PreferenceTools.getFairID(getActivity());

        // The adapter copies the current day list and is refreshed through setData after each full
        // reload.
        mAdapter = new DaysPagerAdapter(getChildFragmentManager(), mSortedDays);

        mIndicator.setPagerAdapter(mAdapter);

        mAgendaAdapter = new SimpleAgendaAdapter(getActivity(), new ArrayList<Event>());
        mEventsListView.setAdapter(mAgendaAdapter);

        // A page change records the new index and shows that day's events, but only when the index
        // lies within mSortedDays.
        mIndicator.setOnPageChangedAdapter(new FakeTitlePageIndicator.OnPageChangedAdapter() {
            @Override
            public void onPageChanged(int pos) {
                mCurrentDayPosition = pos;
                if (mEventsPerDay != null && mSortedDays != null
                        && mSortedDays.size() > mCurrentDayPosition)
                    mAgendaAdapter.setData(mEventsPerDay.get(mSortedDays.get(mCurrentDayPosition)));

                mIndicator.setCurrentItem(mCurrentDayPosition);
            }
        });

        // onPublish may run off the UI thread, hence runOnUiThread, and the activity may already
        // be gone by the time filtering finishes.
        mSearchAdapter = new AgendaAdapter(getActivity(), mEvents, new AgendaAdapter.OnPublishListener() {
            @Override
            public void onPublish() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSearchVisible(mSearchMode || mShowFavorites);
                            showEmptySpaceView();
                        }
                    });
                }
            }
        });
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setDividerHeight(0);

        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AgendaDetailsActivity.class);
                Event event = mSearchAdapter.getItem(position);
                if (event != null) {
                    intent.putExtra(AgendaDetailsActivity.EVENT_ID_KEY, event.eventID);
                    // The type is decided by exact runtime class: only GlobalEvent counts as
                    // global, and every other Event class is sent as exhibitor.
                    intent.putExtra(AgendaDetailsActivity.EVENT_TYPE_KEY, event.getClass().equals(GlobalEvent.class) ?
                            AgendaDetailsActivity.EventType.EVENT_TYPE_GLOBAL : AgendaDetailsActivity.EventType.EVENT_TYPE_EXHIBITOR);
                    intent.putExtra(AgendaDetailsActivity.ENABLED_KEY, true);

                    startActivity(intent);
                }
            }
        });

        mEventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AgendaDetailsActivity.class);
                Event event = mAgendaAdapter.getItem(position);
                intent.putExtra(AgendaDetailsActivity.EVENT_ID_KEY, event.eventID);
                intent.putExtra(AgendaDetailsActivity.EVENT_TYPE_KEY, event.getClass().equals(GlobalEvent.class) ?
                        AgendaDetailsActivity.EventType.EVENT_TYPE_GLOBAL : AgendaDetailsActivity.EventType.EVENT_TYPE_EXHIBITOR);
                intent.putExtra(AgendaDetailsActivity.ENABLED_KEY, true);

                startActivity(intent);
            }
        });

        // A long press toggles a reminder only for events that have not started yet. Returning
        // true consumes the press so no click follows.
        mEventsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Event event = mAgendaAdapter.getItem(i);
                Date currentDate = new Date();
                // "Not after" means now is before or equal to the start. For an event at 10:00, a
                // press at 9:59 toggles the reminder and a press at 10:01 does nothing.
                if (!currentDate.after(event.fromDate)) {
                    View v = view.findViewById(R.id.reminder_icon);
                    event.isFavourite = !event.isFavourite;
                    // The flag is persisted before the notification is scheduled or cancelled, and
                    // the icon animates to match it.
                    event.save();
                    if (event.isFavourite) {
                        v.setVisibility(View.VISIBLE);
                        v.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_in));
                        AgendaContainerFragment.this.setAlert(event.fromDate, event);
                    } else {
                        v.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_out));
                        v.setVisibility(View.INVISIBLE);
                        AgendaContainerFragment.this.cancelAlert(event.eventID);
                    }
                }

                return true;
            }
        });

        // The hosting activity must implement AbsListView.OnScrollListener, or this cast throws
        // ClassCastException.
        mEventsListView.setOnScrollListener((AbsListView.OnScrollListener) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering with Otto also delivers produceEventsPerDayReloadedEvent to existing
        // subscribers of that event type.
        BusProvider.getInstance().register(this);

        Timber.d("onResume e");

        // Every resume starts in the day view before a full reload is run.
        mEventsListView.setVisibility(View.VISIBLE);
        mIndicator.setVisibility(View.VISIBLE);
        mSearchListView.setVisibility(View.GONE);

        ReloadDataTask task = new ReloadDataTask(ReloadDataTask.RELOAD_DATA);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        setShowFavorites(mShowFavorites);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * A bus refresh request runs a full reload; it is only received between onResume and onPause.
     */
    @Subscribe public void onRefreshEvents(RefreshEventsEvent event) {
        Timber.d("onRefreshEvents");
        ReloadDataTask task = new ReloadDataTask(ReloadDataTask.RELOAD_DATA);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * mode selects a full reload (events, grouping and sorting) or just a refresh of the flat
     * event list. The String result is always null.
     */
    private class ReloadDataTask extends AsyncTask<Void, Void, String> {

        public static final int RELOAD_DATA = 0;
        public static final int RELOAD_FILTER_DATA = 1;

        /**
         * Any value other than the two constants makes doInBackground do nothing.
         */
        private int mode = -1;

        private ReloadDataTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Timber.d("onPreExecute");

            // The loading overlay is hidden again in onPostExecute or onCancelled.
            if (mLoadingView != null)
                mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            Timber.d("Async started");

            if (mode == RELOAD_DATA)
                reloadData();
            else if (mode == RELOAD_FILTER_DATA)
                reloadFilterData();

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Takes the same lock as the synchronized reload methods, so results are not read
            // while another task is rewriting them.
            synchronized (AgendaContainerFragment.this) {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }

                // Day views are updated only after a full reload, and only while the activity is
                // alive and not finishing. A filter reload just refreshes the search list.
                if (mode == RELOAD_DATA && getActivity() != null && !getActivity().isFinishing()) {
                    if (mAdapter != null) {
                        mAdapter.setData(mSortedDays);
                    } else {
                        mAdapter = new DaysPagerAdapter(getChildFragmentManager(), mSortedDays);
                    }

                    mIndicator.invalidate();

                    // If the remembered position is beyond the new day count, the day list keeps
                    // its previous contents.
                    if (mSortedDays.size() > mCurrentDayPosition && mEventsPerDay.containsKey(mSortedDays.get(mCurrentDayPosition)))
                        mAgendaAdapter.setData(mEventsPerDay.get(mSortedDays.get(mCurrentDayPosition)));

                }

                if (mSearchAdapter != null)
                    mSearchAdapter.setData(mEvents);

                // The empty view is decided only after both adapters have their new data, and only
                // while the fragment is attached, since its texts come from getString.
                if (isAdded())
                    showEmptySpaceView();

                Timber.d("Async finished");
            }
        }
    }

    /**
     * Exhibitor events are added first, then global ones. Refilling in place keeps the search
     * adapter's list reference valid.
     */
    synchronized void reloadFilterData() {
        if (mEvents == null)
            mEvents = new ArrayList<Event>();
        mEvents.clear();

        mEvents.addAll(ExhibitorEvent.getAllByFairId(mFairId));
        mEvents.addAll(GlobalEvent.getAllByFairId(mFairId));
    }

    synchronized void reloadData() {
        Timber.d("ReloadData");

        // A full reload first rebuilds the flat list, then groups it.
        reloadFilterData();

        if (mEventsPerDay != null)
            mEventsPerDay.clear();
        else
            mEventsPerDay = new HashMap<Day, ArrayList<Event>>();

        // A Day is built for each event, and events whose Day objects are equal share one bucket.
        // For example, three events where two fall on the same Day produce two keys.
        for(Event e : mEvents) {
            Day day = new Day(e, getActivity());
            if(!mEventsPerDay.containsKey(day)) {
                mEventsPerDay.put(day, new ArrayList<Event>());
            }
            ArrayList<Event> dayEvents = mEventsPerDay.get(day);
            dayEvents.add(e);
        }

        // Refilled in place; onPostExecute later hands this list to the pager adapter.
        mSortedDays.clear();
        mSortedDays.addAll(mEventsPerDay.keySet());
        Collections.sort(mSortedDays, new DayComparator());

        EventComparator eventComparator = new EventComparator();

        // The lists are the map's own values, so sorting them in place orders mEventsPerDay
        // directly.
        for(ArrayList<Event> eventsInDay : mEventsPerDay.values()) {
            Collections.sort(eventsInDay, eventComparator);
        }
    }

    /**
     * The indicator uses this adapter for page count and titles. It keeps its own copy of the
     * days.
     */
    public class DaysPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Day> sortedDays = new ArrayList<Day>();

        public DaysPagerAdapter(FragmentManager fm, ArrayList<Day> days) {
            super(fm);
            sortedDays.addAll(days);
        }

        /**
         * The copy means a reload clearing mSortedDays does not change the adapter until this
         * call, which then notifies observers.
         */
        public void setData(ArrayList<Day> days) {
            sortedDays.clear();
            sortedDays.addAll(days);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return sortedDays.size() > 0 ? sortedDays.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // A null object maps to the current day position; anything else gets PagerAdapter's
            // default answer.
            return object == null ? mCurrentDayPosition : super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be below getCount. The title comes from the Day itself.
            return sortedDays.get(position).getDayString();
        }
    }

    /**
     * Priority order: with no events at all the no-events text shows; otherwise, with an empty
     * result while the search list is visible in search or favourites mode, the no-match text
     * shows; otherwise the view is hidden.
     */
    void showEmptySpaceView() {
        if (mEventsPerDay.isEmpty()) {
            mEmptySpaceView.setVisibility(View.VISIBLE);
            mEmptySpaceView.setTitleText(getString(R.string.agenda_container_no_events));
            mEmptySpaceView.setDescriptionText(getString(R.string.agenda_container_no_events_details));
        } else if (mSearchAdapter.getCount() == 0 && mSearchListView.getVisibility() == View.VISIBLE && (mSearchMode || mShowFavorites)) {
            mEmptySpaceView.setVisibility(View.VISIBLE);
            mEmptySpaceView.setTitleText(getString(R.string.agenda_container_no_match));
            mEmptySpaceView.setDescriptionText(getString(R.string.agenda_container_no_match_details));
        } else {
            mEmptySpaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Otto calls this producer on registration so new subscribers get the current per-day
     * grouping.
     */
    @Produce public EventsPerDayReloadEvent produceEventsPerDayReloadedEvent() {
        return new EventsPerDayReloadEvent(mEventsPerDay);
    }

    private void setAlert(Date date, Event event)
    {
        // The notification id is the event id cast to int. cancelAlert uses the same cast, so it
        // targets what this call scheduled.
        PendingIntent pendingIntent = AppUtils.getIntentForEventAlert(getActivity(), event, mFairId);
        NotificationTools.setNotification(getActivity(), getString(R.string.agenda_container_reminder), event.title,
                R.drawable.icon_push_ring_notification, pendingIntent, (int)event.eventID, date, NotificationTools.NotificationType.AGENDA_EVENT);
    }

    private void cancelAlert(long eventID)
    {
        NotificationTools.cancelNotification(getActivity(), (int)eventID, NotificationTools.NotificationType.AGENDA_EVENT);
    }
}
