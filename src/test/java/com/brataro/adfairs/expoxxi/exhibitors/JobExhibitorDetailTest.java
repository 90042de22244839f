/*
 * Robolectric tests of an exhibitor's detail screen, reached by tapping a row on the exhibitors
 * page that JobExhibitorsTest opens. The static helpers here (openDetail, click, logIn,
 * selectMenu) are also used by other tests. logIn registers a visitor on the backend through
 * ApiClient and stores the token, which the favourite and file tests need before they open a
 * detail. Links and the phone number pass through a confirmation alert that confirmAlert accepts,
 * and confirmAlert returns the intent the app then started. The file test plays the part of the
 * system download manager: it copies the file into place itself and then broadcasts that the
 * download is complete.
 */
package com.brataro.adfairs.expoxxi.exhibitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.AppHost;
import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.DownloadsHelper;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsFragment;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.activities.login.RegisterSource;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorAttachment;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegistrationItem;
import com.brataro.adfairs.expoxxi.utils.api.VisitorLoginRegisterParams;
import com.brataro.adfairs.expoxxi.utils.api.VisitorLoginRegisterResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** An exhibitor's detail opened from the list: tabs, links, favourite, files, route. */
@RunWith(RobolectricTestRunner.class)
public class JobExhibitorDetailTest extends JobTest {

    /** Opens the fair, its exhibitors page and the detail of the first row with the given title. */
    static ExhibitorDetailActivity openDetail(AppHost host, String title) {
        // Opens the fair from the launcher first, then goes on as the overload below does.
        return openDetail(host, JobExhibitorsTest.openFair(host), title);
    }

    /** Taps the exhibitor's row on the exhibitors page of the fair's main screen. */
    static ExhibitorDetailActivity openDetail(AppHost host, MainActivity main, String title) {
        ExhibitorsFragment page = JobExhibitorsTest.showExhibitorsPage(host, main);
        // indexOf returns the first row with the title. Promoted rows come first, so a promoted
        // exhibitor's first row is in the promoted section; an absent title gives -1 and no view
        // to tap.
        int row = JobExhibitorsTest.shown(page).indexOf(title);
        ListView list = page.getListView();
        // getChildAt counts only the rows laid out, so the row must be on screen, counted from the
        // list's top.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        return host.runUntil(ExhibitorDetailActivity.class, 5000);
    }

    /** Taps a view as a user does, one tap at a time (ButterKnife's listeners drop a tap that follows at once). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs everything the click posted before the caller inspects the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest alert and returns the intent it started outside the app. */
    private Intent confirmAlert() {
        // getButton returns the button only for a dialog that is showing, so an alert must have
        // opened before this is called.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes and returns the oldest activity start recorded, or null
        // when there is none.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void detailShowsTabsAndStartsLinks() {
        // The detail opens on the info tab. Acme Optics has one discount and one file, as the tab
        // contents below show.
        ExhibitorDetailActivity detail = openDetail(host, "Acme Optics");
        assertEquals("Acme Optics", ((TextView) detail.findViewById(R.id.promotedTitleTextView)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exhibitor_info_tab_content).getVisibility());

        click(detail, R.id.exhibitor_tab_discounts);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exhibitor_discount_tab_content).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.exhibitor_info_tab_content).getVisibility());
        assertEquals(1, ((ListView) detail.findViewById(R.id.exhibitor_discounts_list)).getAdapter().getCount());
        click(detail, R.id.exhibitor_tab_files);
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.exhibitor_files_tab_content)).getChildCount());
        // The test returns to the info tab before tapping, because the website, phone and socials
        // views are in that tab.
        click(detail, R.id.exhibitor_tab_info);

        click(detail, R.id.exhibitor_details_www_tv);
        Intent www = confirmAlert();
        assertEquals(Intent.ACTION_VIEW, www.getAction());
        assertEquals("http://acme-optics.example", www.getDataString());
        click(detail, R.id.exhibitor_details_phone_tv);
        // The phone link is confirmed in the same way as the website and is started as a tel: URI.
        assertEquals("tel:+48600100001", confirmAlert().getDataString());
        ViewGroup socials = (ViewGroup) detail.findViewById(R.id.exhibitor_details_socials_container);
        socials.getChildAt(0).performClick(); // Facebook, no Facebook app: the page in a browser
        assertEquals("https://facebook.com/acmeoptics", shadowOf(mApp).getNextStartedActivity().getDataString());
    }

    /** Signs a visitor up on the backend as the login screen does, and keeps the token. */
    static String logIn(String email) throws Exception {
        // The visitor registers with a manual source, as through the login form. Only the token is
        // kept from the parsed response.
        VisitorLoginRegisterParams params = new VisitorLoginRegisterParams();
        params.fullName = "Eva Visitor";
        params.email = email;
        params.registration_source = RegisterSource.MANUAL.source;
        String token = ApiClient.parseResponse(ApiClient.getSecureRetroClient().registerVisitor(params),
                VisitorLoginRegisterResponse.class).getToken();
        // Storing the token lets the app's own backend requests act as this visitor. The returned
        // token lets the test query the backend directly.
        LoginManager.setVisitorToken(token);
        return token;
    }

    private static String favouriteTitle(ExhibitorDetailActivity detail) {
        // The item's title switches between the add and remove strings, and the favourite test
        // reads it to know which state the screen shows.
        return JobExhibitorsTest.menuItem(detail, R.id.exhibitor_add_favorite).getTitle().toString();
    }

    /** Picks an item of the activity's toolbar menu, as a tap on it does. */
    static void selectMenu(Activity activity, int id) {
        // Feature id 0 is Window.FEATURE_OPTIONS_PANEL. The activity gets the item as though it
        // had been picked from its options menu.
        activity.getWindow().getCallback().onMenuItemSelected(0, JobExhibitorsTest.menuItem(activity, id));
    }

    @Test
    public void favouriteChecksInOnTheBackendAndTheConfirmedRemovalDeletesTheCheckin() throws Exception {
        String token = logIn("eva@example.com");
        ExhibitorDetailActivity detail = openDetail(host, "Bright Lights");
        assertEquals(mApp.getString(R.string.menu_exhibitors_add_to_favorite), favouriteTitle(detail));

        selectMenu(detail, R.id.exhibitor_add_favorite);
        // Allows 1.5 s for the check-in request to reach the backend before the test queries the
        // check-ins with the same token.
        host.run(1500);
        List<CheckinRegistrationItem> checkins = ApiClient.getRetroClient().getAllUserCheckins(token);
        assertEquals(1, checkins.size());
        // The check-in's connected_id is the exhibitor id, so Bright Lights is 2002.
        assertEquals(2002, checkins.get(0).connected_id);
        assertTrue(Exhibitor.getByExhibitorId(2002).isFavourite);
        assertEquals(mApp.getString(R.string.menu_exhibitors_remove_from_favorite), favouriteTitle(detail));

        // Picking the same item again asks for confirmation before removing. confirmAlert accepts
        // it, and its returned intent is not used here.
        selectMenu(detail, R.id.exhibitor_add_favorite);
        host.run(200);
        confirmAlert();
        host.run(1500);
        assertTrue(ApiClient.getRetroClient().getAllUserCheckins(token).isEmpty());
        assertFalse(Exhibitor.getByExhibitorId(2002).isFavourite);
        assertEquals(mApp.getString(R.string.menu_exhibitors_add_to_favorite), favouriteTitle(detail));
    }

    @Test
    public void fileDownloadsIntoTheDownloadsPlaceAndOpensOnceDownloaded() throws Exception {
        logIn("eva@example.com");
        ExhibitorDetailActivity detail = openDetail(host, "Acme Optics");
        click(detail, R.id.exhibitor_tab_files);
        ViewGroup files = (ViewGroup) detail.findViewById(R.id.exhibitor_files_tab_content);
        files.getChildAt(0).performClick();

        // the system's download manager gets the file from the backend into the place asked for
        DownloadManager dm = (DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request has been queued with the download manager.
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The id comes from the first row of an unfiltered query, the only download queued.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        ExhibitorAttachment attachment = ExhibitorAttachment.getByExhibitorDbId(Exhibitor.getByExhibitorId(2001).getId()).get(0);
        File target = DownloadsHelper.getAttachmentFile(attachment);
        // The download manager is asked to write straight to the attachment's file path from
        // DownloadsHelper.
        assertEquals(target.getPath(), shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so the file must not have been created
        // before this point.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id, which lets the app match it to the
        // attachment it asked for.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.run(200);

        ImageView icon = (ImageView) files.getChildAt(0).findViewById(R.id.file_attach_download_ic);
        // Once the download completes, the row's icon changes to the downloaded drawable.
        assertEquals(R.drawable.file_downloaded_ic, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A second tap opens the stored PDF in a viewer and queues no new download, so the request
        // count stays at one.
        files.getChildAt(0).performClick();
        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(target), open.getData());
        assertEquals("application/pdf", open.getType());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }
}
