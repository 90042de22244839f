package com.brataro.adfairs.expoxxi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.map.MapFragment;
import com.brataro.adfairs.expoxxi.activities.menu.qrscanner.QrScannerActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

/**
 * The venue map page of MainActivity with the stand-in's map (Hall A 2000x1200 with stands
 * A1-A3, Hall B 1600x1200 with B1-B2, joined by exits E2-E3), as the app's download stored it.
 * The plan is drawn at a tenth of the room size plus 5 px, so its width tells the hall shown.
 */
@RunWith(RobolectricTestRunner.class)
public class JobMapTest extends JobTest {

    private static final int HALL_A_WIDTH = 205;
    private static final int HALL_B_WIDTH = 165;

    @Test
    public void planStandPanelExhibitorHallsAndSearch() {
        MapFragment map = openMap(startApp());
        View root = map.getView();
        PhotoView plan = (PhotoView) root.findViewById(R.id.map);
        assertEquals(View.VISIBLE, root.findViewById(R.id.indicator).getVisibility());
        assertEquals(HALL_A_WIDTH, plan.getDrawable().getIntrinsicWidth());

        // stand A2 (700..1000 x 200..450) holds Bright Lights
        tapPlan(plan, 85, 32);
        assertEquals(View.VISIBLE, root.findViewById(R.id.bottomRelative).getVisibility());
        ListView panel = (ListView) root.findViewById(R.id.listView);
        assertEquals(1, panel.getAdapter().getCount());
        Exhibitor bright = (Exhibitor) panel.getAdapter().getItem(0);
        assertEquals(2002, bright.exhibitorID);
        panel.performItemClick(null, 0, panel.getAdapter().getItemId(0));
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        assertEquals((long) bright.getId(), detail.getIntent().getLongExtra("exhibitor_id", -1));
        Drawable before = plan.getDrawable();
        host.pressBack();
        host.runUntil(MainActivity.class, 5000);
        // the map reloads and redraws on resume
        waitFor(() -> plan.getDrawable() != null && plan.getDrawable() != before);

        // zoomed in on the right side, stand A1 (200..500) is out of sight; the search brings it
        // into the middle
        doubleTap(plan, plan.getWidth() - 5, plan.getHeight() / 2f);
        assertFalse(isInView(plan, 35, 32));
        MenuItem search = ((Toolbar) map.getActivity().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search_map);
        MenuItemCompat.expandActionView(search);
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("acme", false);
        ListView results = (ListView) root.findViewById(R.id.searchListView);
        assertEquals(View.VISIBLE, results.getVisibility());
        waitFor(() -> onlyRowsOf(results, 2001));
        clickExhibitor(results, 2001);
        assertTrue(isInView(plan, 35, 32));
        assertEquals(2001, ((Exhibitor) panel.getAdapter().getItem(0)).exhibitorID);

        // the right third of the title strip moves to the next hall
        View indicator = root.findViewById(R.id.indicator);
        tap(indicator, indicator.getWidth() - 10, indicator.getHeight() / 2f);
        waitForHall(plan, HALL_B_WIDTH);

        // an event's "show on map" (AgendaDetailsActivity) opens the map at its spot in Hall B
        Intent showMap = new Intent(mApp, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("venueID", 602).putExtra("showMap", true);
        map = mapOf((MainActivity) host.launch(showMap));
        ListView spot = (ListView) map.getView().findViewById(R.id.listView);
        waitFor(() -> spot.getAdapter().getCount() > 0);
        waitForHall((PhotoView) map.getView().findViewById(R.id.map), HALL_B_WIDTH);
        assertEquals(602, ((Venue) spot.getAdapter().getItem(0)).venueID);
    }

    @Test
    public void routeFromExhibitorAndWhereAmI() {
        MapFragment map = openMap(startApp());
        PhotoView plan = (PhotoView) map.getView().findViewById(R.id.map);
        // stand A1 → its exhibitor → "show route" opens the map at the stand and asks for the
        // visitor's stand, scanned or picked in the scanner
        tapPlan(plan, 35, 32);
        ListView panel = (ListView) map.getView().findViewById(R.id.listView);
        panel.performItemClick(null, 0, panel.getAdapter().getItemId(0));
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        shadowOf(detail).clickMenuItem(R.id.exhibitor_show_rout);
        QrScannerActivity scanner = host.runUntil(QrScannerActivity.class, 10000);
        assertTrue(scanner.getIntent().getBooleanExtra(QrScannerActivity.NAVIGATION_FLAG, false));
        map = mapOf((MainActivity) pick(scanner, 2005)); // Frame & Film, stand B2 in Hall B
        plan = (PhotoView) map.getView().findViewById(R.id.map);
        View location = map.getView().findViewById(R.id.locationView);
        // the route starts in Hall B at the visitor's stand
        waitForHall(plan, HALL_B_WIDTH);
        waitFor(() -> location.getVisibility() == View.VISIBLE);
        assertFalse(mApp.getString(R.string.map_error_route_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // the route leaves through exit E3 (0..20 x 550..650): tapping it opens Hall A
        tapPlan(plan, 3, 60);
        waitForHall(plan, HALL_A_WIDTH);

        // a tap on empty space drops the route; where am I then asks again and marks the picked
        // stand in its hall
        tapPlan(plan, 100, 70);
        assertEquals(View.INVISIBLE, location.getVisibility());
        map.getView().findViewById(R.id.location_button).performClick();
        scanner = host.runUntil(QrScannerActivity.class, 5000);
        assertTrue(scanner.getIntent().getBooleanExtra(QrScannerActivity.LOCATION_FLAG, false));
        pick(scanner, 2004); // Studio Pro, stand B1 in Hall B
        waitForHall(plan, HALL_B_WIDTH);
        waitFor(() -> location.getVisibility() == View.VISIBLE);

        // leaving the scanner without a pick gives no route, only a message
        tapPlan(plan, 110, 32); // stand B2
        map.getView().findViewById(R.id.naviButton).performClick();
        scanner = host.runUntil(QrScannerActivity.class, 5000);
        host.pressBack();
        handBack(scanner);
        assertEquals(mApp.getString(R.string.map_error_could_not_get_start_pos), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity startApp() {
        MainActivity main = startFair();
        waitFor(() -> FairEvent.getFairEvent(101).status.mapDownloaded);
        return main;
    }

    private MapFragment openMap(MainActivity main) {
        main.viewPager.setCurrentItem(MainActivity.PAGE_MAP);
        MapFragment map = mapOf(main);
        PhotoView plan = (PhotoView) map.getView().findViewById(R.id.map);
        waitFor(() -> plan.getDrawable() != null);
        // a redraw for the refreshed data may still follow
        host.run(1000);
        waitFor(() -> plan.getDrawable() != null);
        return map;
    }

    private MapFragment mapOf(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapFragment) return (MapFragment) f;
        }
        throw new AssertionError("no map page");
    }

    /** Picks the exhibitor in the scanner's search list and hands its result back. */
    private Activity pick(QrScannerActivity scanner, long exhibitorId) {
        clickExhibitor((ListView) scanner.findViewById(R.id.searchListView), exhibitorId);
        return handBack(scanner);
    }

    /** Hands the closed scanner's result to MainActivity, as Android does. */
    private Activity handBack(QrScannerActivity scanner) {
        Activity main = host.runUntil(MainActivity.class, 5000);
        returnResult(main, scanner.getIntent(), scanner);
        return main;
    }

    private void clickExhibitor(ListView list, long exhibitorId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Exhibitor && ((Exhibitor) item).exhibitorID == exhibitorId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("not listed: " + exhibitorId);
    }

    /** Taps the plan at a point of the plan picture (a tenth of room units). */
    private void tapPlan(PhotoView plan, float x, float y) {
        float[] p = {x, y};
        plan.getDisplayMatrix().mapPoints(p);
        tap(plan, p[0], p[1]);
    }

    private boolean isInView(PhotoView plan, float x, float y) {
        float[] p = {x, y};
        plan.getDisplayMatrix().mapPoints(p);
        return p[0] >= 0 && p[0] <= plan.getWidth() && p[1] >= 0 && p[1] <= plan.getHeight();
    }

    private void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // past the double tap timeout, so the tap is confirmed as a single one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    private void doubleTap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean onlyRowsOf(ListView list, long exhibitorId) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Exhibitor) {
                if (((Exhibitor) item).exhibitorID != exhibitorId) return false;
                rows++;
            }
        }
        return rows > 0;
    }

    private void waitForHall(PhotoView plan, int width) {
        waitFor(() -> plan.getDrawable() != null && plan.getDrawable().getIntrinsicWidth() == width);
    }
}
