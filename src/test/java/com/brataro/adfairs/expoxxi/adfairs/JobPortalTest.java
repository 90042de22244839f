/*
 * Tests the multi-fair portal, which is started as AdfairsActivity with the tutorial marked as
 * seen before each test. The tests cover the intro pages and sliding menu, the demo fair's
 * download and its later refresh, fair search, the viewed fairs list, and the fair list that hands
 * over to the start screen. startPortal launches the portal and returns it once it is on top.
 * openDemoFair clicks the demo button and waits for MainActivity, so later steps have an opened
 * fair 101 to find. DownloadWatcher is registered on the Otto bus to see the demo download finish
 * while another screen covers the portal.
 */
package com.brataro.adfairs.expoxxi.adfairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.FairsActivity;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.menu.exhibitors.FavoriteExhibitorsActivity;
import com.brataro.adfairs.expoxxi.adfairs.search.SearchFairsActivity;
import com.brataro.adfairs.expoxxi.adfairs.visited_fairs.ViewedFairsActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.FairDownloadedEvent;
import com.brataro.adfairs.expoxxi.views.universal.ParallaxViewPager;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The multi-fair portal (intro, menu, demo fair, search, viewed fairs) and the fair list. */
@RunWith(RobolectricTestRunner.class)
public class JobPortalTest extends JobTest {

    @Before
    public void seenTutorial() {
        // Without this, every start would stop on the tutorial before the portal or fair.
        skipTutorial();
    }

    /** AdfairsActivity as SplashActivity.startAdfairs starts it. */
    private AdfairsActivity startPortal() {
        host.launch(new Intent(mApp, AdfairsActivity.class));
        // The 500 ms run lets the portal finish its start before the test reads it from the top of
        // the host.
        host.run(500);
        return (AdfairsActivity) host.top();
    }

    private static ListAdapter fairsOf(ListView list) {
        // The search list carries header rows, so the wrapped adapter gives counts and items
        // without them. clickRow positions still count the headers, which is why position 1 later
        // picks wrapped item 0.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private MainActivity openDemoFair() {
        startPortal().findViewById(R.id.demo_button).performClick();
        // The demo button starts the download of fair 101, and the wait allows up to 30 s for
        // MainActivity to show it.
        return host.runUntil(MainActivity.class, 30000);
    }

    @Test
    public void portalShowsIntroPagesAndMenuWithPoweredByDialog() {
        AdfairsActivity portal = startPortal();
        ParallaxViewPager pager = (ParallaxViewPager) portal.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        host.run(300);
        // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
        // id>:<position>", so this finds page 4, the last of the five.
        Fragment last = portal.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4");
        assertEquals(mApp.getString(R.string.adfairs_vcard_fragment_text),
                ((TextView) last.getView().findViewById(R.id.title_view)).getText().toString());
        // The sliding menu starts closed and only opens from the menu button.
        assertFalse(portal.getSlidingMenu().isMenuShowing());

        portal.findViewById(R.id.menu_button).performClick();
        host.run(500);
        assertTrue(portal.getSlidingMenu().isMenuShowing());
        ListView rows = (ListView) portal.getSlidingMenu().findViewById(android.R.id.list);
        assertEquals(5, rows.getAdapter().getCount());
        // Row 0 of the five menu rows opens the favourite exhibitors screen.
        clickRow(rows, 0);
        host.runUntil(FavoriteExhibitorsActivity.class, 5000);
        host.pressBack();
        host.runUntil(AdfairsActivity.class, 5000);
        // After returning from that screen, the menu is shown closed again.
        assertFalse(portal.getSlidingMenu().isMenuShowing());

        portal.findViewById(R.id.menu_adfairs_powered_layout).performClick();
        // Idling the main looper lets the dialog fragment's commit run, so the lookup by tag can
        // find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag("GoToAdfairsDialog");
        assertNotNull(dialog);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle runs the positive button's handler, and the shadow application records the
        // activity that the handler started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());

        portal.findViewById(R.id.about_button).performClick();
        host.runUntil(AboutActivity.class, 5000);
    }

    @Test
    public void demoFairIsDownloadedAndOpened() {
        MainActivity main = openDemoFair();
        assertEquals(101, main.getFair().fairEventID);
        assertEquals(101L, PreferenceTools.getDemoFairID(mApp));
        assertTrue(FairEvent.getFairEvent(101).status.wasOpened);

        // back on the portal, an opened fair changed on the backend is refreshed and told
        FairEvent demo = FairEvent.getFairEvent(101);
        // A hash that differs from the backend's makes the stored demo fair count as changed on
        // the next portal start.
        demo.hashsum = "stale";
        demo.save();
        startPortal();
        host.run(1000);
        // The refresh is reported with the new-fairs toast, and the stored hash is replaced by the
        // backend's.
        assertEquals(mApp.getString(R.string.new_fairs_downloaded), ShadowToast.getTextOfLatestToast());
        assertTrue(!"stale".equals(FairEvent.getFairEvent(101).hashsum));
    }

    /** Sees the demo download's result on the bus. */
    public static class DownloadWatcher {
        /**
         * The test's wait loop reads this flag. volatile makes the handler's write visible if the
         * bus delivers the event on another thread.
         */
        volatile boolean done;

        @Subscribe
        public void onDownloaded(FairDownloadedEvent event) {
            done = true;
        }
    }

    @Test
    public void demoDownloadEndingWhileThePortalIsCoveredOpensTheFairOnReturn() {
        DownloadWatcher watcher = new DownloadWatcher();
        // Registering before the click ensures the download's event cannot be posted before the
        // watcher listens.
        BusProvider.getInstance().register(watcher);
        startPortal().findViewById(R.id.demo_button).performClick();
        // AboutActivity is launched straight away, so the download ends while the portal is
        // covered.
        host.launch(new Intent(mApp, AboutActivity.class)); // a screen over the portal at once
        assertTrue(host.runUntil(() -> watcher.done, 30000));
        // Unregistering keeps the watcher off the bus for the tests that follow.
        BusProvider.getInstance().unregister(watcher);
        // Going back uncovers the portal, and only then does it open the downloaded fair.
        host.pressBack();
        assertEquals(101, host.runUntil(MainActivity.class, 30000).getFair().fairEventID);
    }

    @Test
    public void searchFiltersOpenedFairsLocallyAndAsksTheBackendFromTwoLetters() {
        openDemoFair();
        startPortal().findViewById(R.id.search_button).performClick();
        SearchFairsActivity search = host.runUntil(SearchFairsActivity.class, 5000);
        host.run(500);
        ListView list = (ListView) search.findViewById(R.id.list_view);
        EditText field = (EditText) search.findViewById(R.id.search_edit_text);
        // Before any letters are typed, the list holds only the opened fairs, which here is just
        // the demo fair.
        assertEquals(1, fairsOf(list).getCount()); // the opened demo fair
        assertEquals(101, ((FairEvent) fairsOf(list).getItem(0)).fairEventID);

        field.setText("r"); // one letter: only the opened fairs, and "Photo & Video Expo" has none
        host.run(1000);
        assertEquals(0, fairsOf(list).getCount());
        // An empty result shows the empty-space view instead of rows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_space_view).getVisibility());

        field.setText("pr"); // two letters: the backend's fairs
        host.run(2000);
        assertEquals(1, fairsOf(list).getCount());
        FairEvent print = (FairEvent) fairsOf(list).getItem(0);
        // Fair 102 is known only to the backend, so it can only come from the backend search.
        assertEquals(102, print.fairEventID);

        // Position 1 is wrapped item 0, fair 102, because the list has one header row ahead of it.
        clickRow(list, 1);
        MainActivity main = host.runUntil(MainActivity.class, 10000);
        assertEquals(102, main.getFair().fairEventID);
        // Opening a fair from the search marks it as opened, just as the demo fair was marked.
        assertTrue(FairEvent.getFairEvent(102).status.wasOpened);
    }

    @Test
    public void viewedFairsFromTheMenuOpenAFair() {
        openDemoFair();
        AdfairsActivity portal = startPortal();
        ListView rows = (ListView) portal.getSlidingMenu().findViewById(android.R.id.list);
        // Row 3 of the sliding menu opens the viewed fairs screen.
        clickRow(rows, 3);
        ViewedFairsActivity viewed = host.runUntil(ViewedFairsActivity.class, 5000);
        host.run(1000);
        ListView list = (ListView) viewed.findViewById(android.R.id.list);
        // Only the demo fair has been opened, so the viewed list holds one row.
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        assertEquals(101, host.runUntil(MainActivity.class, 10000).getFair().fairEventID);
    }

    @Test
    public void fairListHandsOverToTheStartScreen() {
        // onCreate finishes it, so Android runs no onStart/onResume after it: only create it
        FairsActivity fairs = Robolectric.buildActivity(FairsActivity.class, new Intent(mApp, FairsActivity.class)).create().get();
        // isFinishing is already true right after create, which shows that onCreate handed over
        // and finished the activity.
        assertTrue(fairs.isFinishing());
        // With the tutorial skipped, the start screen goes on to open fair 101.
        assertEquals(101, host.runUntil(MainActivity.class, 30000).getFair().fairEventID);
    }
}
