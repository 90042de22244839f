/*
 * Robolectric tests of the offers list and of discount reminders, run against a fixed discounts
 * feed for fair 101 that changeData writes into the test data folder. Each test first calls
 * startWithFairData, which launches the fair and waits until the fair's stored status marks every
 * discount downloaded. The first test walks from the drawer badge to the offers screen, its tabs
 * and search, and then to an exhibitor's discounts tab. The second test marks exhibitor 2001 as a
 * favourite and starts DiscountsNotificationService. It then checks the alarms scheduled through
 * the shadow AlarmManager, the notification one alarm posts, and that the alarms are cleared once
 * the exhibitor is no longer a favourite.
 */
package com.brataro.adfairs.expoxxi.discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.ContainerActivity;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.utils.notifications.DiscountsNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The offers list (current/upcoming, search, row to the exhibitor) and discount reminders. */
@RunWith(RobolectricTestRunner.class)
public class JobDiscountsTest extends JobTest {

    /** The sample discounts with reminders, and one upcoming discount of 2001. */
    private static final String DISCOUNTS = "{\"items\": ["
            + "{\"id\": 901, \"exhibitor\": 2001, \"kind\": 1, \"value\": 15, \"is_active\": true, \"title\": \"15% off all lenses\","
            + " \"description\": \"Show the app at stand A1.\", \"currency\": \"EUR\", \"start_date\": \"@-1 09:00\", \"end_date\": \"@+1 18:00\", \"reminder\": 30},"
            + "{\"id\": 902, \"exhibitor\": 2002, \"kind\": 2, \"value\": 50, \"is_active\": true, \"title\": \"50 EUR off LED kits\","
            + " \"description\": \"For kits of two panels or more.\", \"currency\": \"EUR\", \"start_date\": \"@+0 00:00\", \"end_date\": \"@+1 18:00\", \"reminder\": 30},"
            + "{\"id\": 903, \"exhibitor\": 2001, \"kind\": 3, \"value\": 0, \"is_active\": true, \"title\": \"Free lens cleaning\","
            + " \"description\": \"On the last day.\", \"currency\": \"\", \"start_date\": \"@+1 10:00\", \"end_date\": \"@+1 18:00\", \"reminder\": 60}],"
            + " \"removed\": []}";

    /**
     * Overwrites fair 101's discounts.json with DISCOUNTS as UTF-8. Every count, id and title
     * asserted below comes from these three entries: two from exhibitor 2001 and one from
     * exhibitor 2002.
     */
    @Override
    protected void changeData() throws Exception {
        Files.write(mData.resolve("fairs/101/discounts.json"), DISCOUNTS.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void seenTutorial() {
        skipTutorial();
    }

    /** Starts the app and waits until the service started by the splash has stored the discounts. */
    private MainActivity startWithFairData() {
        MainActivity main = startFair();
        // The flag is set by the service the splash starts. The extra second of host time then
        // lets work queued after the flag run before any screen is checked.
        runUntilFairHas(status -> status.allDiscountsDownloaded);
        host.run(1000);
        return main;
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView, and with a
     * NullPointerException if no view has that id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void offersRowListsCurrentAndUpcomingDiscountsAndOpensTheExhibitorAtItsDiscounts() {
        MainActivity main = startWithFairData();
        ListView drawer = drawerList(main);
        // rowOf maps the OFFERS menu entry to its row position in the drawer list.
        int offers = rowOf(drawer, MainMenuListAdapter.MenuPos.OFFERS);
        assertEquals("3", badge(drawer, offers).getText().toString()); // none seen yet, upcoming one included
        assertEquals(View.VISIBLE, badge(drawer, offers).getVisibility());
        // getChildAt takes an index among the rows laid out, not an adapter position, so this tap
        // hits the right row only while the drawer is scrolled to its top.
        drawer.performItemClick(drawer.getChildAt(offers), offers, drawer.getAdapter().getItemId(offers));
        // Waits up to five seconds of host time for the ContainerActivity holding the offers list,
        // then one more second for the list to fill.
        ContainerActivity offersScreen = host.runUntil(ContainerActivity.class, 5000);
        host.run(1000);

        ListView list = (ListView) offersScreen.findViewById(android.R.id.list);
        // 901 and 902 fall under Current and 903 under Upcoming. The list opens on the current
        // tab, so it shows two rows.
        assertEquals("Current (2)", text(offersScreen, R.id.current_btn_text));
        assertEquals("Upcoming (1)", text(offersScreen, R.id.future_btn_text));
        assertEquals(2, list.getAdapter().getCount());

        // what the drawer counts once the list was seen
        assertEquals(0, Discount.getDiscountsCount(101, FairEvent.getFairEvent(101).status.lastDiscountsOpenedDate.getTime()));

        // After switching to the upcoming tab, only 903, the free lens cleaning, is listed.
        offersScreen.findViewById(R.id.future_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(903, ((Discount) list.getAdapter().getItem(0)).discountID);

        offersScreen.findViewById(R.id.current_btn).performClick();
        // The search runs on the current tab. "led" matches only 902's title "50 EUR off LED
        // kits", ignoring case; 901's title and description have no "led".
        MenuItem searchItem = ((Toolbar) offersScreen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_discounts_search);
        MenuItemCompat.expandActionView(searchItem);
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        search.requestFocus();
        search.setQuery("led", false);
        host.run(300);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(902, ((Discount) list.getAdapter().getItem(0)).discountID);

        // Tapping discount 902 opens its exhibitor, 2002. The detail opens on the discounts tab
        // rather than the info tab.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        host.run(300);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exhibitor_discount_tab_content).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.exhibitor_info_tab_content).getVisibility());
        assertEquals("Bright Lights", text(detail, R.id.promotedTitleTextView));
    }

    /** The unread count of a drawer row, as the drawer draws it now. */
    private static TextView badge(ListView drawer, int position) {
        // Passing a null convertView makes the adapter build a fresh row from its current data, so
        // the count read here is never stale.
        return (TextView) drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.drawer_count);
    }

    @Test
    public void favouriteExhibitorsDiscountsGetStartAndEndRemindersThatOpenTheExhibitor() throws Exception {
        // Only 2001's discounts, 901 and 903, should get reminders; 902 belongs to exhibitor 2002,
        // which stays a non-favourite.
        startWithFairData();
        Exhibitor acme = Exhibitor.getByExhibitorId(2001);
        acme.isFavourite = true;
        acme.save();
        FairStatus status = FairEvent.getFairEvent(101).status;
        // The push-registration flag is set on the fair status and saved before the service
        // starts, so the service reads it from storage.
        status.shouldBeRegisteredToPush = true;
        status.save();
        // as DiscountsHelper does after each discounts download
        mApp.startService(DiscountsNotificationService.getIntent(mApp, 101));
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Waits up to ten seconds for at least three scheduled alarms, the number expected for 901
        // and 903 together.
        host.runUntil(() -> alarmManager.getScheduledAlarms().size() >= 3, 10000);

        // 901 started already: only its end, 30 min before; 903: its start, and its end 60 min before
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
        Discount d901 = discount(901);
        Discount d903 = discount(903);
        // The trigger times are compared as a set, so the order in which the service schedules
        // alarms does not matter. For example, 901's reminder of 30 gives a trigger 30 × 60000 =
        // 1,800,000 ms before its end date.
        java.util.Set<Long> times = new java.util.HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            times.add(alarm.getTriggerAtMs());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(d901.end_date.getTime() - 30 * 60000L,
                d903.start_date.getTime(), d903.end_date.getTime() - 60 * 60000L)), times);

        // the first alarm, 903's start, fires
        alarmManager.peekNextScheduledAlarm().operation.send();
        host.run(200);
        // Taken as the first notification posted, which is the only one expected after a single
        // alarm.
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith("New offer from your favourite exhibitor, valid until"));
        // a tap opens the exhibitor over the fair's main screen
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        host.launch(stack[1]);
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        assertEquals("Acme Optics", text(detail, R.id.promotedTitleTextView));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exhibitor_discount_tab_content).getVisibility());

        // no longer a favourite: the reminders go
        acme.isFavourite = false;
        acme.save();
        // The service runs again with no favourite left, and the wait passes only when every alarm
        // has been removed.
        mApp.startService(DiscountsNotificationService.getIntent(mApp, 101));
        host.runUntil(() -> alarmManager.getScheduledAlarms().isEmpty(), 10000);
        // Asserts the outcome directly rather than relying on the wait above to fail the test.
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    /**
     * Searches fair 101's stored discounts in turn and fails the test with the id if none matches.
     */
    private static Discount discount(int id) {
        for (Discount d : Discount.getAllByFairId(101)) {
            if (d.discountID == id) {
                return d;
            }
        }
        throw new AssertionError("no discount " + id);
    }
}
