/*
 * Robolectric tests of the exhibitors page in MainActivity, with static helpers that the detail
 * tests also use. openFair launches the fair and waits until all its exhibitors are stored.
 * showExhibitorsPage moves the pager to that page and returns its fragment, and shown reads the
 * row titles in order. The tests check the full list and local search, search against the backend
 * while exhibitors are missing, and the category filter screen.
 */
package com.brataro.adfairs.expoxxi.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.AppHost;
import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsFilterActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsFragment;
import com.brataro.adfairs.expoxxi.adfairs.DownloadUpdateFairRunnable;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.service.CategoriesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The exhibitors page of MainActivity: list, local and backend search, category filter. */
@RunWith(RobolectricTestRunner.class)
public class JobExhibitorsTest extends JobTest {

    /** Starts the app from its launcher and waits until the service has stored all of the fair's data. */
    static MainActivity openFair(AppHost host) {
        MainActivity main = startFair(host);
        // Waits on the status flag for exhibitor data, unlike the discounts tests, which wait on
        // the discounts flag.
        runUntilFairHas(host, status -> status.allExhibitorEventsDownloaded);
        return main;
    }

    static ExhibitorsFragment showExhibitorsPage(AppHost host, MainActivity main) {
        // Jumps to the page without a scrolling animation, then gives the fragment 1.5 s to load
        // its rows.
        main.viewPager.setCurrentItem(MainActivity.PAGE_EXHIBITORS, false);
        host.run(1500);
        // Returns the first ExhibitorsFragment among the manager's fragments; a null entry in the
        // list fails instanceof and is skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExhibitorsFragment) {
                return (ExhibitorsFragment) f;
            }
        }
        throw new AssertionError("no exhibitors page");
    }

    /** The titles of the rows shown, promoted rows first. */
    static List<String> shown(ExhibitorsFragment page) {
        ListAdapter adapter = page.getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is cast to Exhibitor, so a row of another type would fail here.
            titles.add(((Exhibitor) adapter.getItem(i)).title);
        }
        return titles;
    }

    public static MenuItem menuItem(Activity activity, int id) {
        // findItem returns null when the toolbar menu has no item with that id.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void listShowsPromotedAndAllExhibitorsAndTypingFiltersThem() {
        MainActivity main = openFair(host);
        ExhibitorsFragment page = showExhibitorsPage(host, main);
        // Two promoted rows come first, then all five exhibitors, so Acme Optics and Bright Lights
        // each appear twice.
        assertEquals(Arrays.asList("Acme Optics", "Bright Lights",
                "Acme Optics", "Bright Lights", "Camera Works", "Frame & Film", "Studio Pro"), shown(page));

        MenuItem search = menuItem(main, R.id.action_exhibitors_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("studio", false);
        host.run(500);
        // title "Studio Pro", category "Lighting & Studio" of Bright Lights (promoted, so listed twice)
        assertEquals(Arrays.asList("Bright Lights", "Bright Lights", "Studio Pro"), shown(page));
        ((SearchView) search.getActionView()).setQuery("cinema", false); // a tag of Acme Optics
        host.run(500);
        assertEquals(Arrays.asList("Acme Optics", "Acme Optics"), shown(page));
    }

    @Test
    public void whileNotAllExhibitorsAreDownloadedTheSearchAsksTheBackendFromThreeLetters() {
        // Downloads the fair and its categories directly, then launches MainActivity without the
        // splash, so no exhibitors are stored yet.
        new DownloadUpdateFairRunnable(101).run();
        CategoriesHelper.downloadUpdateCategories(FairEvent.getFairEvent(101));
        PreferenceTools.setFairID(mApp, 101);
        MainActivity main = (MainActivity) host.launch(new Intent(mApp, MainActivity.class));
        // the visitor searches before the background download reaches the exhibitors (the search
        // stops it), so the download started on the way in never runs
        while (shadowOf(mApp).getNextStartedService() != null) {
        }
        ExhibitorsFragment page = showExhibitorsPage(host, main);
        assertTrue(shown(page).isEmpty());

        MenuItem search = menuItem(main, R.id.action_exhibitors_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("br", false);
        host.run(1000);
        assertTrue(Exhibitor.getAllByFairId(101).isEmpty());
        ((SearchView) search.getActionView()).setQuery("bright", false);
        host.runUntil(() -> !shown(page).isEmpty(), 5000);
        assertEquals(Arrays.asList("Bright Lights", "Bright Lights"), shown(page));
        assertEquals(1, Exhibitor.getAllByFairId(101).size());
    }

    @Test
    public void filterScreenKeepsTheChosenCategoriesAndTheListShowsOnlyThose() {
        MainActivity main = openFair(host);
        ExhibitorsFragment page = showExhibitorsPage(host, main);
        JobExhibitorDetailTest.selectMenu(main, R.id.action_filter);
        ExhibitorsFilterActivity filter = host.runUntil(ExhibitorsFilterActivity.class, 5000);
        ListView categories = (ListView) filter.findViewById(R.id.list_view);
        // Stays -1 if no category matches, which would make the tap below fail.
        int lighting = -1;
        for (int i = 0; i < categories.getCount(); i++) {
            if ("Lighting & Studio".equals(categories.getAdapter().getItem(i).toString())) {
                lighting = i;
            }
        }
        // Tapping the category row toggles it off; the comment below this block calls it
        // unchecked.
        categories.performItemClick(categories.getChildAt(lighting), lighting, lighting);
        JobExhibitorDetailTest.selectMenu(filter, R.id.action_save);
        host.runUntil(MainActivity.class, 5000);
        // After saving, the test waits for MainActivity to return and gives the page a second to
        // reload with the filter applied.
        host.run(1000);
        // Bright Lights has only the unchecked category; Acme Optics and Studio Pro have both
        assertEquals(Arrays.asList("Acme Optics",
                "Acme Optics", "Camera Works", "Frame & Film", "Studio Pro"), shown(page));
    }
}
