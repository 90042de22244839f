/*
 * Opens fair 101 through the host, taps rows of MainActivity's drawer and checks the screens they
 * open. The push tests register the PlayServicesPresent shadow, wait for the fair's exhibitor
 * events to download, then toggle the switch and read the registration flags stored in the fair's
 * status; one of them stops the backend first so the request fails. Without that shadow the switch
 * stays off and Play services' own dialog shows. The tutorial tests page through five pages to
 * login, and leave through Up with the watched preference set.
 */
package com.brataro.adfairs.expoxxi.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.SettingsActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter.MenuPos;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.views.universal.BetterSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (push switch, licences, privacy) and the tutorial; About opens from the portal (JobPortalTest). */
@RunWith(RobolectricTestRunner.class)
public class JobSettingsTest extends JobTest {

    @Before
    public void setUpDevice() {
        giveAndroidId();
    }

    /**
     * Starts the fair and runs the looper briefly so the first screen settles before drawer rows
     * are tapped.
     */
    private MainActivity openFair() {
        MainActivity main = startFair();
        host.run(300);
        return main;
    }

    /** Waits until the background service has downloaded the whole fair. */
    private void waitForTheFairData() {
        // The push tests wait for this flag before opening settings, and the short run afterwards
        // lets queued UI work finish.
        runUntilFairHas(status -> status.allExhibitorEventsDownloaded);
        host.run(300);
    }

    /** Taps the drawer row and lets the host start what it opens. */
    private void tapRow(MainActivity main, MenuPos pos) {
        // Clicks the drawer list at the position rowOf finds for pos, passing no view and id 0.
        drawerList(main).performItemClick(null, rowOf(drawerList(main), pos), 0);
    }

    /** Taps the push row and waits until the request is answered (the switch is enabled again). */
    private void tapPushRow(SettingsActivity settings) {
        BetterSwitch push = (BetterSwitch) settings.findViewById(R.id.push_switch);
        // The row toggles push through a click on its layout, not on the switch itself.
        settings.findViewById(R.id.push_layout).performClick();
        host.runUntil(push::isEnabled, 10000);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void pushSwitchRegistersAndUnregistersTheFair() {
        MainActivity main = openFair();
        waitForTheFairData();
        tapRow(main, MenuPos.SETTINGS);
        SettingsActivity settings = host.runUntil(SettingsActivity.class, 5000);
        BetterSwitch push = (BetterSwitch) settings.findViewById(R.id.push_switch);
        // A freshly opened fair starts unregistered from push.
        assertFalse(push.isChecked());

        tapPushRow(settings);
        // A successful toggle sets both the actual and the wanted registration flags in the stored
        // fair status.
        assertTrue(push.isChecked());
        assertTrue(FairEvent.getFairEvent(101).status.isRegisteredToPush);
        assertTrue(FairEvent.getFairEvent(101).status.shouldBeRegisteredToPush);

        // The second toggle unregisters; only isRegisteredToPush is checked afterwards.
        tapPushRow(settings);
        assertFalse(push.isChecked());
        assertFalse(FairEvent.getFairEvent(101).status.isRegisteredToPush);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void pushSwitchTurnsBackOffWhenTheBackendCannotBeReached() {
        MainActivity main = openFair();
        waitForTheFairData();
        tapRow(main, MenuPos.SETTINGS);
        SettingsActivity settings = host.runUntil(SettingsActivity.class, 5000);
        // Stopping the backend once settings is open makes the request fail. The expected outcome
        // is a connection toast, a switch that is off but enabled again, and no registration
        // stored.
        mBackend.stop();
        BetterSwitch push = (BetterSwitch) settings.findViewById(R.id.push_switch);
        tapPushRow(settings);
        assertEquals(mApp.getString(R.string.connection_problem), ShadowToast.getTextOfLatestToast());
        assertFalse(push.isChecked());
        assertTrue(push.isEnabled());
        assertFalse(FairEvent.getFairEvent(101).status.isRegisteredToPush);
    }

    @Test
    public void withoutPlayServicesThePushSwitchStaysOff() {
        MainActivity main = openFair();
        tapRow(main, MenuPos.SETTINGS);
        SettingsActivity settings = host.runUntil(SettingsActivity.class, 5000);
        BetterSwitch push = (BetterSwitch) settings.findViewById(R.id.push_switch);
        // Without the PlayServicesPresent shadow the test does not wait on the switch becoming
        // enabled; it clicks the layout directly and runs a fixed 500 ms.
        settings.findViewById(R.id.push_layout).performClick();
        host.run(500);
        assertFalse(push.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // Play services' own "get it" dialog
    }

    @Test
    public void licencesAndPrivacyOpenFromSettings() {
        MainActivity main = openFair();
        tapRow(main, MenuPos.SETTINGS);
        SettingsActivity settings = host.runUntil(SettingsActivity.class, 5000);
        // The licences open as an alert whose view is a WebView loaded through
        // loadDataWithBaseURL; the test looks for three credited names in that HTML.
        settings.findViewById(R.id.licenses).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mApp.getString(R.string.licenses_dialog_title), shadowOf(dialog).getTitle().toString());
        String html = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Otto") && html.contains("Crashlytics") && html.contains("Freepik"));
        dialog.dismiss();

        // Terms of service leave the app with a VIEW intent for the backend's privacy path.
        settings.findViewById(R.id.terms_of_service).performClick();
        Intent privacy = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(mBackend.getBaseUrl() + "/privacy", privacy.getDataString());
    }

    @Test
    public void tutorialFromTheDrawerPagesToLogin() {
        MainActivity main = openFair();
        tapRow(main, MenuPos.TUTORIAL);
        TutorialActivity tutorial = host.runUntil(TutorialActivity.class, 5000);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        // Five pages: four Next taps move to pages 1 to 4, and a fifth tap on the last page opens
        // LoginActivity and finishes the tutorial.
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page < 5; page++) {
            tutorial.findViewById(R.id.tutorial_next_tv).performClick();
            host.run(100);
            assertEquals(page, pager.getCurrentItem());
        }
        tutorial.findViewById(R.id.tutorial_next_tv).performClick();
        host.runUntil(LoginActivity.class, 5000);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void upLeavesTheTutorialMarkedWatched() {
        MainActivity main = openFair();
        tapRow(main, MenuPos.TUTORIAL);
        TutorialActivity tutorial = host.runUntil(TutorialActivity.class, 5000);
        // Up is simulated by calling onOptionsItemSelected with android.R.id.home directly. It
        // must finish the tutorial and store tutorial_was_watched in the default preferences.
        tutorial.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(tutorial.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("tutorial_was_watched", false));
    }
}
