/*
 * Robolectric tests of the VIP message screen that opens from an exhibitor's detail menu: sending
 * to the VIP chosen in the spinner, refusing an empty title, and keeping the unsent draft across
 * visits, failed sends and a logged-out send. Each test opens an exhibitor's detail by name
 * through the JobExhibitorDetailTest helpers and reaches the message screen through openMessage.
 * It fills the form with write and taps the send menu item. The outcome is checked through the
 * latest toast, the draft read by draft() and the backend's recorded state, while the JobTest host
 * drives the activities and waits for each next screen.
 */
package com.brataro.adfairs.expoxxi.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.VipMessageActivity;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.VipMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A message to an exhibitor's VIP, written from the exhibitor's detail. */
@RunWith(RobolectricTestRunner.class)
public class JobVipMessageTest extends JobTest {

    /**
     * Taps the detail's write-message item, waits (limit 5000) until VipMessageActivity is on top
     * and returns it so the test can fill it.
     */
    private VipMessageActivity openMessage(ExhibitorDetailActivity detail) {
        JobExhibitorDetailTest.selectMenu(detail, R.id.exhibitor_write_msg);
        return host.runUntil(VipMessageActivity.class, 5000);
    }

    /**
     * Only fills the title and content fields; sending is a separate menu tap.
     */
    private static void write(VipMessageActivity screen, String title, String content) {
        ((EditText) screen.findViewById(R.id.title)).setText(title);
        ((EditText) screen.findViewById(R.id.content)).setText(content);
    }

    /**
     * Reads the saved draft through the local id of the exhibitor with server id 2001, the one the
     * tests open as Acme Optics; the first test expects null once the message went out.
     */
    private static VipMessage draft() {
        return VipMessage.getMessageByExhibitor(Exhibitor.getByExhibitorId(2001).getId());
    }

    @Test
    public void messageToTheChosenVipReachesTheBackendAndTheDraftGoes() throws Exception {
        JobExhibitorDetailTest.logIn("eva@example.com");
        ExhibitorDetailActivity detail = JobExhibitorDetailTest.openDetail(host, "Acme Optics");
        // Acme Optics has VIPs, so its detail offers the message item; Camera Works below has none
        // and hides it.
        assertTrue(JobExhibitorsTest.menuItem(detail, R.id.exhibitor_write_msg).isVisible());
        VipMessageActivity screen = openMessage(detail);
        Spinner vips = (Spinner) screen.findViewById(R.id.vip_name_spinner);
        // Two VIPs are listed, so index 1 is the second one.
        assertEquals(2, vips.getCount());
        vips.setSelection(1); // Piotr Lis, VIP 32
        write(screen, "Cinema lenses", "Please send the price list");
        JobExhibitorDetailTest.selectMenu(screen, R.id.action_send);
        // A successful send closes the message screen back to the detail.
        host.runUntil(ExhibitorDetailActivity.class, 5000);

        assertEquals(mApp.getString(R.string.vip_message_sent), ShadowToast.getTextOfLatestToast());
        assertNull(draft());
        // The first recorded VIP message must name VIP 32, the one picked at index 1; the content
        // is looked for anywhere in its JSON rather than under a field name.
        JsonObject sent = backendState().getAsJsonArray("vip_messages").get(0).getAsJsonObject();
        assertEquals(32, sent.get("vip").getAsInt());
        assertTrue(sent.toString().contains("Please send the price list"));

        // an exhibitor with no VIP offers no message
        host.pressBack();
        // Back leaves the detail, so MainActivity is on top again and is passed in to open the
        // next exhibitor.
        detail = JobExhibitorDetailTest.openDetail(host, host.runUntil(MainActivity.class, 5000), "Camera Works");
        assertFalse(JobExhibitorsTest.menuItem(detail, R.id.exhibitor_write_msg).isVisible());
    }

    @Test
    public void draftStaysAcrossVisitsAndAnEmptyTitleIsRefused() throws Exception {
        JobExhibitorDetailTest.logIn("eva@example.com");
        ExhibitorDetailActivity detail = JobExhibitorDetailTest.openDetail(host, "Acme Optics");
        VipMessageActivity screen = openMessage(detail);
        // The title is empty while the content is not; the trailing space is kept on purpose for
        // the check below.
        write(screen, "", "Hello there ");
        JobExhibitorDetailTest.selectMenu(screen, R.id.action_send);
        assertEquals(mApp.getString(R.string.vip_message_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // A refused send leaves the screen open.
        assertFalse(screen.isFinishing());

        host.pressBack();
        host.runUntil(ExhibitorDetailActivity.class, 5000);
        screen = openMessage(detail);
        // Reopening the screen restores the content exactly, trailing space included, so the draft
        // survives leaving by back.
        assertEquals("Hello there ", ((EditText) screen.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void failedSendKeepsTheScreenAndTheDraft() throws Exception {
        JobExhibitorDetailTest.logIn("eva@example.com");
        VipMessageActivity screen = openMessage(JobExhibitorDetailTest.openDetail(host, "Acme Optics"));
        // The backend is stopped before the send, so the request cannot succeed.
        mBackend.stop();
        write(screen, "Cinema lenses", "Please send the price list");
        JobExhibitorDetailTest.selectMenu(screen, R.id.action_send);
        // Runs long enough for the request to fail; no screen change is waited for because none
        // should happen.
        host.run(1500);
        assertTrue(host.top() instanceof VipMessageActivity);
        assertEquals(mApp.getString(R.string.connection_problem), ShadowToast.getTextOfLatestToast());
        assertEquals("Please send the price list", draft().content);
    }

    @Test
    public void sendWhenLoggedOutOpensTheLoginScreenAndKeepsTheDraft() {
        // No logIn call here, so the send is attempted while logged out.
        VipMessageActivity screen = openMessage(JobExhibitorDetailTest.openDetail(host, "Acme Optics"));
        write(screen, "Cinema lenses", "Please send the price list");
        JobExhibitorDetailTest.selectMenu(screen, R.id.action_send);
        host.runUntil(LoginActivity.class, 5000);
        assertEquals("Cinema lenses", draft().title);
    }
}
