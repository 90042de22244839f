/*
 * Drives the app's news screens end to end against the backend. Each test starts fair 101 and
 * waits until its news has downloaded. It then edits the fair's news.json under mData and checks
 * what the list, a pull refresh or a tap shows. The static writeNews and newsItem build that file
 * from the NEWS template, and JobPushTest reuses both. An item's _modified second decides whether
 * the backend's list endpoint returns it to a request that carries a timestamp segment, so items
 * posted after start are dated ahead of the clock.
 */
package com.brataro.adfairs.expoxxi.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter;
import com.brataro.adfairs.expoxxi.activities.news.NewsActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsDetailActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.model.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The fair's news, loaded through NewsUpdateService, refreshed by pulling, opened by a tap. */
@RunWith(RobolectricTestRunner.class)
public class JobNewsTest extends JobTest {

    private static final String NEWS = "{\"items\": ["
            + "{\"id\": 1001, \"title\": \"Doors open at 9:00\", \"description\": \"Both halls open at 9:00 every day.\","
            + " \"date\": \"@-1 08:00\", \"logo_url\": \"media/news-1.png\", \"cover_url\": \"media/news-1.png\"},"
            + "{\"id\": 1002, \"title\": \"Free lighting workshop\", \"description\": \"The workshop in Hall B is free.\","
            + " \"date\": \"@+0 08:00\", \"logo_url\": \"media/news-2.png\", \"cover_url\": \"media/news-2.png\"}%s],"
            + " \"removed\": []}";

    /**
     * Puts the news file back to the two base items. Rewriting it also renews the file time that
     * the backend uses as those items' _modified.
     */
    @Override
    protected void changeData() throws Exception {
        writeNews("");
    }

    @Before
    public void seenTutorial() {
        skipTutorial();
    }

    /** The organiser posts news: the given items after the two first ones, changed from now on. */
    private void writeNews(String more) throws Exception {
        writeNews(mData, more);
    }

    /**
     * Writes to the fairs/<fair id>/news.json layout that BackendServer.fairFile reads. The file
     * is replaced whole, so each call must pass every extra item that should still exist.
     */
    static void writeNews(Path data, String more) throws Exception {
        Files.write(data.resolve("fairs/101/news.json"), String.format(NEWS, more).getBytes(StandardCharsets.UTF_8));
    }

    static String newsItem(int id, String title, String date) {
        // Defaults secondsAhead to 2.
        return newsItem(id, title, date, 2);
    }

    /** An item changed the given seconds from now: later posts must be later than the app's last download. */
    static String newsItem(int id, String title, String date, int secondsAhead) {
        // Example: at clock 1000000 s with secondsAhead 2 the item gets "_modified": 1000002, so a
        // later request whose timestamp segment is 1000001 or less still receives it. The
        // description is the title plus a period, which the detail check relies on. Null logo and
        // cover URLs pass through the backend's rewrite unchanged.
        return ",{\"id\": " + id + ", \"title\": \"" + title + "\", \"description\": \"" + title + ".\", \"date\": \"" + date
                + "\", \"logo_url\": null, \"cover_url\": null, \"_modified\": " + (System.currentTimeMillis() / 1000 + secondsAhead) + "}";
    }

    private MainActivity startWithFairNews() {
        MainActivity main = startFair();
        // Waits for the fair's status to report all news downloaded, then lets the app run 500 ms
        // more.
        runUntilFairHas(status -> status.allNewsDownloaded);
        host.run(500);
        return main;
    }

    private NewsActivity openNewsFromDrawer(MainActivity main) {
        ListView drawer = drawerList(main);
        int row = rowOf(drawer, MainMenuListAdapter.MenuPos.NEWS);
        // getChildAt takes the row as an index among visible children, which matches the adapter
        // position only while the drawer is scrolled to the top. JobOverviewTest.badge handles
        // this by subtracting the first visible position.
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getAdapter().getItemId(row));
        return host.runUntil(NewsActivity.class, 5000);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Runs the app until the news list shows the given number of rows. */
    private void runUntilRows(Activity activity, int rows) {
        host.runUntil(() -> list(activity).getAdapter().getCount() == rows, 10000);
        // Asserts the count after the wait, so the test fails here if the list never reached that
        // many rows.
        assertEquals(rows, list(activity).getAdapter().getCount());
    }

    private static String title(ListView list, int position) {
        // Rows are News objects taken straight from the adapter, so titles are compared without
        // reading row views.
        return ((News) list.getAdapter().getItem(position)).title;
    }

    @Test
    public void newsRowLoadsTheNewsThroughTheServicePullRefreshesAndATapOpensTheNews() throws Exception {
        MainActivity main = startWithFairNews();
        // Posted after the first download finished, so it can only reach the list through a later
        // download.
        writeNews(newsItem(1003, "Lens raffle at A1", "@+0 09:00"));

        NewsActivity news = openNewsFromDrawer(main);
        runUntilRows(news, 3);
        // Newest date first: 1003 at 09:00 today sits above the workshop at 08:00, and yesterday's
        // opening notice is last.
        assertEquals("Lens raffle at A1", title(list(news), 0));
        assertEquals("Free lighting workshop", title(list(news), 1));

        // The file is rewritten whole, so 1003 is passed again. 1004 is four seconds ahead,
        // keeping its _modified above anything the earlier writes set. Calling the fragment's
        // onRefresh does what a pull gesture would.
        writeNews(newsItem(1003, "Lens raffle at A1", "@+0 09:00") + newsItem(1004, "Hall B closes early", "@+0 10:00", 4));
        ((SwipeRefreshLayout.OnRefreshListener) news.getSupportFragmentManager()
                .findFragmentById(R.id.container_fragment)).onRefresh();
        runUntilRows(news, 4);
        // 1004 at 10:00 is now the newest, so every earlier row moves down one place.
        assertEquals("Hall B closes early", title(list(news), 0));

        // Row 1 is now 1003. The detail shows its title and the description newsItem built as
        // title plus a period.
        list(news).performItemClick(list(news).getChildAt(1), 1, list(news).getAdapter().getItemId(1));
        NewsDetailActivity detail = host.runUntil(NewsDetailActivity.class, 5000);
        assertEquals("Lens raffle at A1", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Lens raffle at A1.", ((TextView) detail.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void newsNotYetDownloadedWithTheBackendDownShowsTheConnectionError() {
        MainActivity main = startWithFairNews();
        // the first download of the news did not finish
        FairStatus status = FairEvent.getFairEvent(101).status;
        // Saving the flag makes the app treat the news as still needing a first download.
        status.allNewsDownloaded = false;
        status.save();
        // With the backend stopped, that download cannot succeed.
        mBackend.stop();

        openNewsFromDrawer(main);
        // 3000 ms gives the failing request time to end before the latest toast is read.
        host.run(3000);
        assertEquals(mApp.getString(R.string.connection_problem), ShadowToast.getTextOfLatestToast());
    }
}
