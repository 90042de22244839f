/*
 * Tests the shop flavour's exhibitor pages in an app started with exhibitors, where exhibitor 2005
 * has its logo cleared so that its rows draw a letter avatar. showShopPage adds
 * CategoriesStartFragment on top of MainActivity. search types a query into a screen's field,
 * waits, and returns the result list. exhibitorIds turns an adapter's items into exhibitor ids.
 * avatar draws one row's logo drawable onto a canvas, and LEGACY graphics mode lets ShadowCanvas
 * record the circle and text it draws. The tests check the category list and gallery, the search
 * by title, tag and category, and the picking mode that returns an exhibitor to its caller.
 */
package com.brataro.adfairs.expoxxi.admarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.admarket.CategoriesStartFragment;
import com.brataro.adfairs.expoxxi.activities.admarket.category.ExhibitorsByCategoryActivity;
import com.brataro.adfairs.expoxxi.activities.admarket.search.ExhibitorsSearchActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.menu.JobMenuScreensTest;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.utils.InnerSwipeViewPager;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shop by category, exhibitor search (and its picking mode), letter avatars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class JobShopTest extends JobTest {

    @Before
    public void startShop() {
        skipTutorial();
        JobMenuScreensTest.startAppWithExhibitors(host);
        // Clearing the logo URL and saving it before any test means every row for 2005 falls back
        // to the letter avatar.
        Exhibitor film = Exhibitor.getByExhibitorId(2005); // an exhibitor without a logo
        film.logoURL = null;
        film.save();
    }

    /** The shop flavour's exhibitors page: the fragment in MainActivity. */
    private CategoriesStartFragment showShopPage() {
        // After the start, MainActivity is on top of the host.
        MainActivity main = (MainActivity) host.top();
        CategoriesStartFragment shop = CategoriesStartFragment.newInstance();
        // commitNow adds the fragment at once, so its view exists when the page is returned.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        host.run(1000);
        return shop;
    }

    private static List<Long> exhibitorIds(ListAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each id is widened to long, so the lists print as "[2003]" and match the Long
            // literals in the assertions.
            ids.add((long) ((Exhibitor) adapter.getItem(i)).exhibitorID);
        }
        return ids;
    }

    private ListView search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(text);
        // The 800 ms run gives the screen time to filter on the new text before its list is read.
        host.run(800);
        return (ListView) activity.findViewById(R.id.list_view);
    }

    /** The colour and letter of the avatar drawn in the row of the given exhibitor. */
    private static String avatar(ListView list, long exhibitorId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Exhibitor) adapter.getItem(i)).exhibitorID == exhibitorId) {
                // Each call builds a fresh row view for the position, independent of what the list
                // has laid out.
                View row = adapter.getView(i, null, list);
                Drawable drawable = ((CircleLogoView) row.findViewById(R.id.exhibitorLogo)).getImageView().getDrawable();
                // The 40 by 40 bitmap only gives the drawable somewhere to draw, and setting the
                // bounds makes it fill that area.
                Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
                drawable.setBounds(0, 0, 40, 40);
                drawable.draw(canvas);
                ShadowCanvas shadow = shadowOf(canvas);
                // The result has the form "<paint colour as a signed int> <letter>". Two rows
                // compare equal only if both the colour and the letter match.
                return shadow.getDrawnCircle(0).paint.getColor() + " " + shadow.getDrawnTextEvent(0).text;
            }
        }
        throw new AssertionError("no row for " + exhibitorId);
    }

    @Test
    public void categoryListOpensTheCategorysExhibitors() {
        CategoriesStartFragment shop = showShopPage();
        ListView categories = (ListView) shop.getView().findViewById(R.id.categoriesList);
        assertEquals(1 + 2, categories.getAdapter().getCount()); // the gallery header and two categories
        InnerSwipeViewPager gallery = (InnerSwipeViewPager) categories.findViewById(R.id.gallery_pager);
        assertEquals(2, gallery.getAdapter().getCount()); // the fair's two rotators
        assertEquals(View.VISIBLE, categories.findViewById(R.id.indicator).getVisibility());
        int page = gallery.getCurrentItem();
        // The gallery turns by itself over the 5.1 s of idle time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100)); // the gallery turns by itself
        // With two pages the gallery wraps around: starting on page 1, (1 + 1) % 2 gives page 0.
        assertEquals((page + 1) % 2, gallery.getCurrentItem());

        // Position 0 holds the gallery header, so the first category is at position 1.
        ExhibitorCategory first = (ExhibitorCategory) categories.getAdapter().getItem(1);
        assertEquals("Cameras & Lenses", first.name);
        clickRow(categories, 1);
        ExhibitorsByCategoryActivity byCategory = host.runUntil(ExhibitorsByCategoryActivity.class, 5000);
        host.run(800);
        ListView exhibitors = (ListView) byCategory.findViewById(R.id.listView);
        List<Long> ids = exhibitorIds(exhibitors.getAdapter());
        assertTrue(ids.toString(), ids.containsAll(java.util.Arrays.asList(2001L, 2003L, 2004L, 2005L)));
        // Exhibitor 2002 is not in this category, so it must not appear in the list.
        assertTrue(ids.toString(), !ids.contains(2002L));
        String filmAvatar = avatar(exhibitors, 2005);
        // The assertion checks only the letter here; the full string is kept to compare with the
        // search screen later.
        assertTrue(filmAvatar, filmAvatar.endsWith(" F"));

        MenuItem searchItem = ((Toolbar) byCategory.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_exhibitors_search);
        // The action view has to be expanded before its SearchView can take a query.
        MenuItemCompat.expandActionView(searchItem);
        ((SearchView) MenuItemCompat.getActionView(searchItem)).setQuery("film", false);
        host.run(300);
        assertEquals("[2005]", exhibitorIds(exhibitors.getAdapter()).toString());
        clickRow(exhibitors, 0);
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        // The detail screen receives the exhibitor's database id from getId(), not its
        // exhibitorID.
        assertEquals(Exhibitor.getByExhibitorId(2005).getId().longValue(), detail.getIntent().getLongExtra("exhibitor_id", -1));

        // the same exhibitor has the same letter avatar in the search
        host.pressBack();
        host.runUntil(ExhibitorsByCategoryActivity.class, 5000);
        host.pressBack();
        host.runUntil(MainActivity.class, 5000);
        // Calling onOptionsItemSelected with a RoboMenuItem does what tapping the toolbar's search
        // entry would do.
        shop.onOptionsItemSelected(new RoboMenuItem(R.id.action_search_exhibitors));
        ExhibitorsSearchActivity search = host.runUntil(ExhibitorsSearchActivity.class, 5000);
        // The search screen draws the same colour and letter for exhibitor 2005 as the category
        // screen did.
        assertEquals(filmAvatar, avatar(search(search, "film"), 2005));
    }

    @Test
    public void searchFindsExhibitorsByTitleTagAndCategory() {
        // launch returns the started activity, which this test casts to the search screen.
        ExhibitorsSearchActivity search = (ExhibitorsSearchActivity) host.launch(ExhibitorsSearchActivity.getIntent(host.top()));
        assertEquals(0, search(search, "s").getAdapter().getCount()); // one letter searches nothing
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_space_view).getVisibility());
        assertEquals("[2003]", exhibitorIds(search(search, "works").getAdapter()).toString()); // title
        assertEquals("[2002]", exhibitorIds(search(search, "led").getAdapter()).toString()); // tag
        // title and tag of Studio Pro, and the category "Lighting & Studio", each exhibitor once
        assertEquals("[2001, 2002, 2004]", exhibitorIds(search(search, "studio").getAdapter()).toString());
        // A query that matches no title, tag or category gives no rows and shows the empty-space
        // view again.
        assertEquals(0, search(search, "zzz").getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_space_view).getVisibility());

        clickRow(search(search, "works"), 0);
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        // Clicking the "works" result opens the detail screen for exhibitor 2003, identified by
        // its database id.
        assertEquals(Exhibitor.getByExhibitorId(2003).getId().longValue(), detail.getIntent().getLongExtra("exhibitor_id", -1));
    }

    @Test
    public void pickingModeReturnsTheChosenExhibitor() {
        // as MainActivity.getExhibitorLocation builds it without QR
        Intent pick = ExhibitorsSearchActivity.getIntent(host.top())
                .putExtra(ExhibitorsSearchActivity.LOCATION_FLAG, true)
                .putExtra(ExhibitorsSearchActivity.REQUEST_CODE, MainActivity.LOCATION_REQUEST);
        // The intent carries LOCATION_FLAG, so the search screen runs in picking mode.
        ExhibitorsSearchActivity search = (ExhibitorsSearchActivity) host.launch(pick);
        clickRow(search(search, "works"), 0);
        // In picking mode a clicked row finishes the search screen instead of opening the detail
        // screen.
        assertTrue(search.isFinishing());
        // The result code is the request code passed in the extras, LOCATION_REQUEST, rather than
        // a standard result code.
        assertEquals(MainActivity.LOCATION_REQUEST, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(2003L, result.getLongExtra(MainActivity.EXHIBITOR_ID, -1));
        // The result names both the chosen exhibitor and the fair it belongs to.
        assertEquals(101L, result.getLongExtra(MainActivity.FAIR_ID, -1));
    }
}
