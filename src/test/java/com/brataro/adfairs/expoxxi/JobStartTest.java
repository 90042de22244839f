/*
 * Drives the app's start through the AppHost against a local backend that serves this test's copy
 * of the sample data. A first start passes through the tutorial and ends on MainActivity for fair
 * 101. A later start uses skipTutorial to open the fair at once. A stopped backend leaves the app
 * on the splash with a connection toast. The service started by the splash fills the fair's
 * tables, and it later takes in an edited exhibitors file when MainActivity is shown again.
 */
package com.brataro.adfairs.expoxxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.SettingsActivity;
import com.brataro.adfairs.expoxxi.activities.SplashActivity;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.model.News;
import com.brataro.adfairs.expoxxi.model.PathVertex;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

/** The start (tutorial once, fair downloaded and opened, backend down), and background sync and updates. */
@RunWith(RobolectricTestRunner.class)
public class JobStartTest extends JobTest {

    @Test
    public void firstStartShowsTutorialThenOpensTheDownloadedFair() {
        // No tutorial flag is set in this test, so the launcher start goes to the tutorial first.
        host.launch();
        host.runUntil(TutorialActivity.class, 10000);
        host.pressBack();
        // Leaving the tutorial starts the fair download; the wait allows up to 30 s for it to
        // reach the fair's main screen.
        MainActivity main = host.runUntil(MainActivity.class, 30000);
        assertEquals(101, main.getFair().fairEventID);
        // The opened fair is also stored as the chosen fair, and its status is marked as opened.
        assertEquals(101L, PreferenceTools.getFairID(mApp));
        assertTrue(FairEvent.getFairEvent(101).status.wasOpened);
    }

    @Test
    public void secondStartOpensTheFairWithoutTutorial() {
        startFair();
        assertFalse(host.wasShown(TutorialActivity.class));
    }

    @Test
    public void backendDownShowsConnectionProblemAndStaysOnSplash() {
        // The backend is stopped before launch, so the splash's first request already fails.
        mBackend.stop();
        skipTutorial();
        host.launch();
        host.run(4000);
        // After 4 s the splash is still on top, because no fair could be downloaded.
        assertTrue(host.top() instanceof SplashActivity);
        assertEquals(mApp.getString(R.string.connection_problem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceStartedBySplashFillsTheFairData() throws Exception {
        startFair();
        // The exhibitor events flag is the step this test waits on, so the counts below read
        // tables the service has filled.
        runUntilFairHas(status -> status.allExhibitorEventsDownloaded);
        assertEquals(3, ExhibitorCategory.getAllByFairId(101).size()); // two and "no category"
        assertEquals(5, Exhibitor.getAllByFairId(101).size());
        assertEquals("http://acme-optics.example", Exhibitor.getByExhibitorId(2001).contact().getWebsite());
        assertEquals(2, Discount.getAllByFairId(101).size());
        assertEquals(2, News.getAllByFairId(101).size());
        assertEquals(4, GlobalEvent.getAllByFairId(101).size());
        assertTrue(PathVertex.getAllByFairId(101).size() > 0);

        // the organiser renames an exhibitor and adds one: back on the fair's main screen, they come in
        Path file = mData.resolve("fairs/101/exhibitors.json");
        // This reads the temporary copy that the backend serves, so the edit stays within this
        // test.
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray items = root.getAsJsonArray("items");
        // The item at index 2 is the one the last assertion reads back as exhibitor 2003.
        items.get(2).getAsJsonObject().addProperty("title", "Camera Works Service");
        // A deep copy is needed so that changing the id and title does not also change item 4,
        // which stays in the list.
        JsonObject added = items.get(4).getAsJsonObject().deepCopy();
        added.addProperty("id", 2006);
        added.addProperty("title", "Lens Rental");
        items.add(added);
        Files.write(file, root.toString().getBytes(StandardCharsets.UTF_8));
        // The changed file is dated 2 s past now, which makes it newer than the copy the app first
        // downloaded.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 2000));
        // Opening Settings and pressing back brings MainActivity to the front again, and that
        // return is what pulls in the changed exhibitors.
        host.launch(new Intent(mApp, SettingsActivity.class));
        host.pressBack();
        assertTrue(host.top() instanceof MainActivity);
        // The wait allows up to 30 s for the new exhibitor to be stored.
        waitFor(() -> Exhibitor.getByExhibitorId(2006) != null);
        assertEquals("Lens Rental", Exhibitor.getByExhibitorId(2006).title);
        assertEquals("Camera Works Service", Exhibitor.getByExhibitorId(2003).title);
    }
}
