/*
 * Drives the agenda page of the app in Robolectric against the fair data that the app downloads,
 * checking the day tabs, the event list, search, reminders and the details screen. Each test
 * begins with openAgenda, which stores the main activity in mMain for the later toolbar and drawer
 * lookups. The helpers find rows by event title: titles reads the adapter, row scrolls a title
 * into view so its child view exists, and click and longPress act on that row. Reminders are
 * checked through Robolectric's shadow alarm and notification managers. Day titles are read from
 * the indicator's private pager adapter by reflection.
 */
package com.brataro.adfairs.expoxxi.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.agenda.AgendaContainerFragment;
import com.brataro.adfairs.expoxxi.activities.agenda.AgendaDetailsActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter;
import com.brataro.adfairs.expoxxi.activities.menu.notifications.NotificationsActivity;
import com.brataro.adfairs.expoxxi.activities.menu.qrscanner.QrScannerActivity;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.ExhibitorEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshEventsEvent;
import com.brataro.adfairs.expoxxi.widgets.FakeTitlePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The agenda by day, its search, reminders and event details, and the reminded events still to come. */
@RunWith(RobolectricTestRunner.class)
public class JobAgendaTest extends JobTest {

    /**
     * Titles of the first day in the order the list shows them; the tests compare them with the
     * whole adapter, so an added, missing or reordered event fails.
     */
    private static final List<String> TODAY = Arrays.asList("Opening", "Cinema lens demo",
            "Keynote: video in 2030", "LED panel show");
    /**
     * Titles of the second day in list order, reached by tapping the indicator forward one page.
     */
    private static final List<String> TOMORROW = Arrays.asList("Portrait session",
            "Studio lighting workshop", "Camera care Q&A", "Closing and prize draw");

    /**
     * Set only by openAgenda, so the toolbar and drawer lookups that go through it are valid only
     * after openAgenda has run in the same test.
     */
    private MainActivity mMain;

    /** Starts the app, lets the service fill the fair and shows the agenda page. */
    private AgendaContainerFragment openAgenda() {
        // Waits until exhibitor events are downloaded before switching pages; switching earlier
        // could show an empty or partial agenda.
        mMain = startFair();
        runUntilFairHas(status -> status.allExhibitorEventsDownloaded);
        // Passing false turns off the smooth scroll so the page is current at once, and the run
        // that follows lets the fragment create its views.
        mMain.viewPager.setCurrentItem(MainActivity.PAGE_AGENDA, false);
        host.run(500);
        // Finds the container by its type among the activity's fragments rather than by tag, and
        // returns the first match.
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgendaContainerFragment) {
                return (AgendaContainerFragment) f;
            }
        }
        // Reached when no agenda fragment is attached, so the test fails here instead of getting
        // null.
        throw new AssertionError("no agenda page");
    }

    /**
     * Reads every adapter item rather than the visible children, so rows scrolled off screen are
     * included; each item is cast to Event, so an item of any other type throws
     * ClassCastException.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Event) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * ListView keeps views only for visible rows, so the title is scrolled into view and its
     * adapter position is turned into a child index. For example, position 3 with first visible
     * position 2 returns child 1. A missing title gives indexOf -1, so the returned child is wrong
     * or null.
     */
    private View row(ListView list, String title) {
        int pos = titles(list).indexOf(title);
        list.setSelection(pos);
        // Lets the list lay out after setSelection; otherwise getFirstVisiblePosition can still
        // report the old scroll.
        host.run(200);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    private void longPress(ListView list, String title) {
        View row = row(list, title);
        // Scrolling does not change adapter positions, so looking the title up again gives the
        // position that row() used.
        int pos = titles(list).indexOf(title);
        // Calls the long-click listener directly rather than simulating a held touch; a list with
        // no such listener throws NullPointerException here.
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
    }

    private void click(ListView list, String title) {
        int pos = titles(list).indexOf(title);
        // performItemClick runs the click listener at once, and the run afterwards lets any
        // activity it started come up.
        list.performItemClick(row(list, title), pos, list.getItemIdAtPosition(pos));
        host.run(300);
    }

    /**
     * Taps at 90% of the width and half the height; the tests rely on this moving the indicator to
     * the next day. For example, a 300-pixel wide view is touched at x 270.
     */
    private static void tapRightThird(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.9f;
        float y = view.getHeight() / 2f;
        // Down and up share the same coordinates, so no movement is seen between them; the up
        // event comes 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The indicator has no getter for its adapter, so the private mPagerAdapter field is read by
     * reflection; renaming that field makes this throw NoSuchFieldException.
     */
    private static List<String> dayTitles(FakeTitlePageIndicator indicator) throws Exception {
        Field f = FakeTitlePageIndicator.class.getDeclaredField("mPagerAdapter");
        f.setAccessible(true);
        PagerAdapter adapter = (PagerAdapter) f.get(indicator);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every page must have a non-null title, or toString throws.
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * Shadow of the application's alarm manager, whose getScheduledAlarms lists the alarms that
     * were set and not cancelled.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void agendaShowsTheDaysInOrderAndOpensAnEventWithRouteToItsPlace() throws Exception {
        AgendaContainerFragment agenda = openAgenda();
        View page = agenda.getView();
        ListView events = (ListView) page.findViewById(R.id.events_listview);
        FakeTitlePageIndicator indicator = (FakeTitlePageIndicator) page.findViewById(R.id.indicator);

        // Only the date is compared, through endsWith, so the tab title may carry other text
        // before the date.
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        List<String> days = dayTitles(indicator);
        assertEquals(2, days.size());
        // Each tab must end with the start date of an event shown on that day, so the tabs are
        // checked in order.
        assertTrue(days.get(0).endsWith(day.format(GlobalEvent.getSingle(101, 701).fromDate)));
        assertTrue(days.get(1).endsWith(day.format(GlobalEvent.getSingle(101, 704).fromDate)));
        assertEquals(TODAY, titles(events));

        // The same ListView reference then shows the second day, so the list is refilled rather
        // than replaced when the day changes.
        tapRightThird(indicator);
        host.run(200);
        assertEquals(TOMORROW, titles(events));

        click(events, "Studio lighting workshop");
        AgendaDetailsActivity details = host.runUntil(AgendaDetailsActivity.class, 5000);
        assertEquals("Studio lighting workshop",
                ((TextView) details.findViewById(R.id.agenda_details_title)).getText().toString());
        // The hour view holds only the hour part of the start time.
        assertEquals("11", ((TextView) details.findViewById(R.id.agenda_details_row_timer_hour_view)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.agenda_add_to_fav_btn).getVisibility());
        // The map preview is loaded after the screen opens, so the wait comes before the drawable
        // check.
        host.run(1000);
        assertNotNull(((ImageView) details.findViewById(R.id.mapImageView)).getDrawable()); // the map preview
        View navi = details.findViewById(R.id.naviButton);
        assertEquals(View.VISIBLE, navi.getVisibility());

        navi.performClick();
        // peekNextStartedActivity reads the intent without removing it from the queue, so the host
        // can still bring that activity up afterwards.
        Intent route = shadowOf(mApp).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        assertTrue(route.getBooleanExtra("navigate", false));
        // The venue must be the one of the event spot, carried as venueID; -1 is the default
        // returned when the extra is missing.
        assertEquals(GlobalEvent.getSingle(101, 703).getEventSpot().venueID, route.getIntExtra("venueID", -1));
        // the map page takes the route and asks where the visitor stands
        QrScannerActivity scanner = host.runUntil(QrScannerActivity.class, 5000);
        // The scanner that the map page opens must carry the navigation flag set to true.
        assertTrue(scanner.getIntent().getBooleanExtra(QrScannerActivity.NAVIGATION_FLAG, false));
    }

    @Test
    public void searchFindsEventsOfEveryDay() {
        AgendaContainerFragment agenda = openAgenda();
        // The search item is on the activity's toolbar, not in the agenda fragment's view.
        Toolbar toolbar = (Toolbar) mMain.findViewById(R.id.toolbar);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_agenda_search);
        search.expandActionView();
        host.run(200);
        SearchView view = (SearchView) search.getActionView();
        // false leaves the query unsubmitted, so the results must come from reacting to the text
        // change.
        view.setQuery("portrait", false);
        host.run(500);
        // Search results use a separate list from the day list; the test requires it to be visible
        // while a query is entered.
        ListView results = (ListView) agenda.getView().findViewById(R.id.searchListView);
        assertEquals(View.VISIBLE, results.getVisibility());
        // the workshop's description speaks of a portrait
        assertEquals(Arrays.asList("Portrait session", "Studio lighting workshop"), titles(results));

        click(results, "Portrait session");
        AgendaDetailsActivity details = host.runUntil(AgendaDetailsActivity.class, 5000);
        assertEquals(View.VISIBLE, details.findViewById(R.id.agenda_details_exhibitor_row).getVisibility());
    }

    @Test
    public void longPressSetsAReminderWhoseNotificationOpensTheEvent() {
        ListView events = (ListView) openAgenda().getView().findViewById(R.id.events_listview);
        // The indicator lies outside the list, so it is found from the root view.
        tapRightThird(events.getRootView().findViewById(R.id.indicator));
        host.run(200);

        longPress(events, "Camera care Q&A");
        // The reminder is kept as isFavourite on the event, read back from the database after the
        // long press.
        ExhibitorEvent event = ExhibitorEvent.getSingle(101, 804);
        assertTrue(event.isFavourite);
        assertEquals(View.VISIBLE, row(events, "Camera care Q&A").findViewById(R.id.reminder_icon).getVisibility());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        // The alarm fires five minutes before the start; for a start at 11:00:00 it is set for
        // 10:55:00, in epoch milliseconds.
        assertEquals(event.fromDate.getTime() - 5 * 60 * 1000, set.get(0).triggerAtTime);

        // the alarm goes off: AlertReceiver posts the notification, which opens the event
        try {
            // Sending the alarm's PendingIntent acts as the alarm going off; a cancelled intent
            // becomes an assertion failure.
            set.get(0).operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        host.run(200);
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the event's number, 804, the same number used to fetch
        // the event.
        Notification notification = shadowOf(nm).getNotification(804);
        assertNotNull(notification);
        assertEquals("Camera care Q&A", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent can hold several intents; the last one is the one that opens on top
        // and carries the event id.
        Intent open = opened[opened.length - 1];
        assertEquals(804L, open.getLongExtra(AgendaDetailsActivity.EVENT_ID_KEY, -1));
        host.launch(open);
        AgendaDetailsActivity details = host.runUntil(AgendaDetailsActivity.class, 5000);
        assertEquals("Camera care Q&A", ((TextView) details.findViewById(R.id.agenda_details_title)).getText().toString());
        // Back returns to the agenda, so the second long press acts on the same list.
        host.pressBack();

        // a second long press clears the reminder and its alarm
        host.run(300);
        // The same gesture that set the reminder clears it, which the following checks on the flag
        // and the alarms prove.
        longPress(events, "Camera care Q&A");
        assertFalse(ExhibitorEvent.getSingle(101, 804).isFavourite);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void anEventThatHasStartedTakesNoReminderAndOneAboutToStartNoAlarm() {
        ListView events = (ListView) openAgenda().getView().findViewById(R.id.events_listview);
        // The first event is moved to a minute ago and the second to two minutes ahead, both
        // ending in an hour; saving and posting RefreshEventsEvent makes the agenda reload them.
        long now = System.currentTimeMillis();
        GlobalEvent opening = GlobalEvent.getSingle(101, 701);
        opening.fromDate = new Date(now - 60 * 1000);
        opening.toDate = new Date(now + 60 * 60 * 1000);
        opening.save();
        ExhibitorEvent demo = ExhibitorEvent.getSingle(101, 801);
        demo.fromDate = new Date(now + 2 * 60 * 1000);
        demo.toDate = new Date(now + 60 * 60 * 1000);
        demo.save();
        BusProvider.getInstance().post(new RefreshEventsEvent());
        host.run(500);

        // An event that has already started keeps isFavourite false after a long press.
        longPress(events, "Opening");
        assertFalse(GlobalEvent.getSingle(101, 701).isFavourite);
        // not started yet, but the alarm time (5 minutes before) is past
        longPress(events, "Cinema lens demo");
        // The event is flagged, but its alarm time, start minus five minutes, lies three minutes
        // in the past, so no alarm is scheduled.
        assertTrue(ExhibitorEvent.getSingle(101, 801).isFavourite);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        click(events, "Opening");
        AgendaDetailsActivity details = host.runUntil(AgendaDetailsActivity.class, 5000);
        // Details of a started event hide the add-reminder button.
        assertEquals(View.GONE, details.findViewById(R.id.agenda_add_to_fav_btn).getVisibility());
    }

    @Test
    public void remindersListShowsTheRemindedEventsStillToCome() {
        ListView events = (ListView) openAgenda().getView().findViewById(R.id.events_listview);
        tapRightThird(events.getRootView().findViewById(R.id.indicator));
        host.run(200);
        // set from the event's details, and one by long press
        click(events, "Closing and prize draw");
        // Adding from the details screen must schedule exactly one alarm.
        host.runUntil(AgendaDetailsActivity.class, 5000).findViewById(R.id.agenda_add_to_fav_btn).performClick();
        assertEquals(1, alarms().getScheduledAlarms().size());
        host.pressBack();
        host.run(300);
        longPress(events, "Portrait session");
        // a reminded event that is over
        GlobalEvent opening = GlobalEvent.getSingle(101, 701);
        // Flagged directly in the database with an end a minute ago; the reminders list must leave
        // it out.
        opening.isFavourite = true;
        opening.toDate = new Date(System.currentTimeMillis() - 60 * 1000);
        opening.save();

        ListView menu = drawerList(mMain);
        // The row is found through the menu's position enum rather than a fixed index.
        int row = rowOf(menu, MainMenuListAdapter.MenuPos.REMINDERS);
        menu.performItemClick(menu.getChildAt(row), row, menu.getItemIdAtPosition(row));
        NotificationsActivity reminders = host.runUntil(NotificationsActivity.class, 5000);
        host.run(500);
        ListView list = (ListView) reminders.findViewById(R.id.notifications_list);
        // Both reminded events from the second day are listed, in the same order as on that day.
        assertEquals(Arrays.asList("Portrait session", "Closing and prize draw"), titles(list));

        click(list, "Closing and prize draw");
        AgendaDetailsActivity details = host.runUntil(AgendaDetailsActivity.class, 5000);
        // The details button offers removal because the event is already reminded.
        assertEquals(mApp.getString(R.string.button_agenda_details_favorite_remove),
                ((TextView) details.findViewById(R.id.agenda_details_button_text)).getText().toString());
    }

    @Test
    public void leavingTheAgendaWhileAFairWithoutEventsReloads() {
        AgendaContainerFragment agenda = openAgenda();
        // Both event tables are emptied, so the reload that follows finds a fair without events.
        new Delete().from(ExhibitorEvent.class).execute();
        new Delete().from(GlobalEvent.class).execute();
        // the reload waits on the agenda's lock until the screen is gone
        synchronized (agenda) {
            BusProvider.getInstance().post(new RefreshEventsEvent());
            mMain.finish();
            host.run(500);
            assertNull(agenda.getActivity());
        }
        // Once the lock is released the reload continues against the detached fragment; the test
        // passes if nothing throws during this run.
        host.run(1000);
    }
}
