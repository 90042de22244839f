/*
 * Checks the fair's main screen and side menu against the backend's fair data. It covers the
 * rotating galleries, the cover shown when a fair has no rotators, and the about screen's call,
 * website and map links. It also covers directions and the unread counters on the news and offers
 * rows. Helpers turn a drawer click or a dialog confirmation into the Intent it started, which a
 * test either inspects or passes to host.launch. Intents that open other apps are only inspected,
 * never launched.
 */
package com.brataro.adfairs.expoxxi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.ContainerActivity;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter.MenuPos;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsActivity;
import com.brataro.adfairs.expoxxi.activities.start.FairCoverFragment;
import com.brataro.adfairs.expoxxi.activities.start.GalleryFragment;
import com.brataro.adfairs.expoxxi.activities.start.StartFragment;
import com.brataro.adfairs.expoxxi.adfairs.DownloadUpdateFairRunnable;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.service.DownloadUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The fair overview (start page, cover, info screen), directions and the drawer menu with its counters. */
@RunWith(RobolectricTestRunner.class)
public class JobOverviewTest extends JobTest {

    private MainActivity openFair() {
        MainActivity main = startFair();
        host.run(300);
        return main;
    }

    private Intent clickRow(MainActivity main, MenuPos pos) {
        ListView list = drawerList(main);
        // Clicks by adapter position with no view and id 0. It then returns the Intent that was
        // started, or null if none was. getNextStartedActivity also removes the Intent from
        // Robolectric's record, so each call sees only newer starts.
        list.performItemClick(null, rowOf(list, pos), 0);
        return shadowOf(mApp).getNextStartedActivity();
    }

    private Intent confirmAlert() {
        // Idles the main looper so the click's dialog exists before it is looked up, and idles
        // again after the positive button so the button's action runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedActivity();
    }

    private <T extends Fragment> List<T> shown(List<Fragment> fragments, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A null list gives an empty result. Null entries are skipped, since isInstance is false
        // for null and the recursion checks f first.
        if (fragments == null) return found;
        for (Fragment f : fragments) {
            if (type.isInstance(f)) found.add(type.cast(f));
            // Only added fragments are searched for children, so nested fragments are found at any
            // depth.
            if (f != null && f.isAdded()) found.addAll(shown(f.getChildFragmentManager().getFragments(), type));
        }
        return found;
    }

    @Test
    public void rotatorOpensTheExhibitorItNames() {
        MainActivity main = openFair();
        List<GalleryFragment> rotators = shown(main.getSupportFragmentManager().getFragments(), GalleryFragment.class);
        // Fair 101 shows two galleries somewhere in its fragment tree.
        assertEquals(2, rotators.size());
        List<Intent> opened = new ArrayList<>();
        for (GalleryFragment rotator : rotators) {
            // Each click's Intent is read straight away, so a click that starts nothing yields
            // null rather than the previous click's Intent.
            rotator.getView().performClick();
            Intent intent = shadowOf(mApp).getNextStartedActivity();
            if (intent != null) opened.add(intent);
        }
        assertEquals(1, opened.size()); // the second rotator names no exhibitor
        assertEquals(ExhibitorDetailActivity.class.getName(), opened.get(0).getComponent().getClassName());
        // -1 is only the fallback for a missing extra.
        assertEquals(2001L, opened.get(0).getLongExtra("exhibitor_server_id", -1));
    }

    @Test
    public void fairWithoutRotatorsShowsItsCoverThatOpensTheInfo() {
        MainActivity main = openFair();
        DownloadUpdateService.stopService(main); // as the QR scanner does before it opens another fair
        // Downloads fair 102 on the app's executor, then waits up to 10 s until its FairEvent is
        // stored.
        ExecutorProvider.getInstance().execute(new DownloadUpdateFairRunnable(102));
        host.runUntil(() -> FairEvent.getFairEvent(102) != null, 10000);
        AppUtils.openFair(main, 102, AppConst.EMPYT_ID);
        host.run(500);
        // host.top() is cast to the MainActivity that the next assertion confirms belongs to fair
        // 102.
        MainActivity other = (MainActivity) host.top();
        assertEquals(102, other.getFair().fairEventID);
        // BackendServer.fairJson sends an empty rotators array for a fair file without one. With
        // no rotators, the screen must show exactly one cover fragment.
        List<FairCoverFragment> covers = shown(other.getSupportFragmentManager().getFragments(), FairCoverFragment.class);
        assertEquals(1, covers.size());
        View cover = covers.get(0).getView();
        assertEquals("Print & Imaging Days", ((TextView) cover.findViewById(R.id.fairTitleTextView)).getText().toString());
        // Tapping the cover opens the info screen with the fair's description.
        cover.performClick();
        ContainerActivity info = host.runUntil(ContainerActivity.class, 5000);
        assertEquals("Printers, paper and photo labs. The programme follows.",
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void aboutFairShowsTheInfoAndStartsCallWebsiteAndMaps() {
        MainActivity main = openFair();
        // The About row's Intent is launched to reach the info screen, whose container must hold a
        // StartFragment.
        host.launch(clickRow(main, MenuPos.ABOUT));
        ContainerActivity info = host.runUntil(ContainerActivity.class, 5000);
        assertTrue(info.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof StartFragment);
        assertEquals("Cameras, lenses, lighting and studio gear from five exhibitors, with talks, workshops and show discounts.",
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        // The address spans three lines joined with newlines.
        assertEquals("Local Expo Centre\nFair Street 5\n00-001 Warsaw", ((TextView) info.findViewById(R.id.addressTextView)).getText().toString());
        assertEquals("+48 22 555 01 01", ((TextView) info.findViewById(R.id.phoneTextView)).getText().toString());

        // Phone, website and map each ask for confirmation first, and only the positive button
        // starts the Intent, so each Intent is read through confirmAlert.
        info.findViewById(R.id.phoneLayout).performClick();
        Intent call = confirmAlert();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Example: the displayed "+48 22 555 01 01" dials as tel:+48225550101, with its spaces
        // removed.
        assertEquals("tel:+48225550101", call.getDataString());

        info.findViewById(R.id.wwwLayout).performClick();
        Intent www = confirmAlert();
        assertEquals(Intent.ACTION_VIEW, www.getAction());
        assertEquals("http://photo-video-expo.example", www.getDataString());

        info.findViewById(R.id.mapImageView).performClick();
        Intent map = confirmAlert();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("http://maps.google.com/maps?daddr=52.2297,21.0122", map.getDataString());
    }

    @Test
    public void drawerShowsTheFairAndItsDirectionsOpenTheMap() {
        MainActivity main = openFair();
        // Child 0 of the drawer list is the header carrying the fair's title.
        View header = drawerList(main).getChildAt(0);
        assertEquals("Photo & Video Expo", ((TextView) header.findViewById(R.id.fairTitleTextView)).getText().toString());
        // Directions start their map Intent at once with no confirmation dialog, unlike the map on
        // the info screen.
        Intent directions = clickRow(main, MenuPos.HOW_TO_GET_THERE);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=52.2297,21.0122", directions.getDataString());
    }

    private String badge(ListView list, MenuPos pos) {
        // getChildAt counts visible rows, so the first visible position is subtracted from the
        // adapter row. A hidden counter returns "", the same as an empty one.
        View row = list.getChildAt(rowOf(list, pos) - list.getFirstVisiblePosition());
        TextView count = (TextView) row.findViewById(R.id.drawer_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void drawerCountsUnreadNewsAndOffers() {
        MainActivity main = openFair();
        // the counters follow the news and offers that the background service downloads
        host.runUntil(() -> badge(drawerList(main), MenuPos.NEWS).equals("2") && badge(drawerList(main), MenuPos.OFFERS).equals("2"),
                30000);
        ListView list = drawerList(main);
        assertEquals("2", badge(list, MenuPos.NEWS));
        assertEquals("2", badge(list, MenuPos.OFFERS));

        // Opening the news list and leaving it with back marks the news read. The offers are never
        // opened, so their counter must stay at 2.
        list.performItemClick(null, rowOf(list, MenuPos.NEWS), 0);
        host.runUntil(NewsActivity.class, 5000);
        host.run(1000);
        host.pressBack();
        // the fair screen opened again (as from a notification) counts the news as read
        MainActivity again = (MainActivity) host.launch(new Intent(mApp, MainActivity.class));
        host.run(1000);
        // An empty string here means the news counter is hidden.
        assertEquals("", badge(drawerList(again), MenuPos.NEWS));
        assertEquals("2", badge(drawerList(again), MenuPos.OFFERS));
    }
}
