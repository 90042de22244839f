/*
 * Runs the check-in flows of the app in Robolectric against a backend on which each test first
 * signs up a visitor. A camera preview frame holding a QR code is fed to the scan screen, and the
 * exhibitor picked there goes back to the main screen as an activity result, where the check-in is
 * saved and the exhibitor marked favourite. The other tests create check-ins on the server, then
 * add notes, contacts and photos through the check-ins list and the attachments screen, and delete
 * them by long press and a confirm dialog. A small content provider registered under the media
 * store authority records the file path the camera is told to write to.
 */
package com.brataro.adfairs.expoxxi.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.CheckinsActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.TakePhotoHelper;
import com.brataro.adfairs.expoxxi.activities.checkin.add.ScanCheckinActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.add.SendCheckinAttachmentRunnable;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.AttachmentsActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.EditContactActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.EditNoteActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.PhotoGalleryActivity;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.CheckinContact;
import com.brataro.adfairs.expoxxi.model.CheckinImage;
import com.brataro.adfairs.expoxxi.model.CheckinNote;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.CameraProvider;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Check in by the stand's QR code or by name, then a note, contact and photo; the check-ins list and its attachments. */
@RunWith(RobolectricTestRunner.class)
public class JobCheckinTest extends JobTest {

    @Before
    public void setUpDevice() {
        // The tutorial and the advertising id service are switched off before each test, so
        // neither one appears in the flows.
        skipTutorial();
        noAdvertisingIdService();
    }

    @Test
    public void scanStandCodePickExhibitorThenAddNote() throws Exception {
        // The visitor must be logged in, since check-ins are sent with the visitor's token.
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.fab).performClick();
        ScanCheckinActivity scan = host.runUntil(ScanCheckinActivity.class, 5000);
        Camera camera = startCamera(scan);

        showFrame(camera, "http://scan.instance.example/goto/101/2002");
        ListView list = (ListView) scan.findViewById(R.id.results_listview);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.listview_layout).getVisibility());
        // The first result must be the exhibitor of the scanned code; it is compared by stand id,
        // not by object identity.
        Exhibitor exhibitor = (Exhibitor) list.getAdapter().getItem(0);
        assertEquals(Exhibitor.getByExhibitorId(2002).standId, exhibitor.standId);
        // No view is passed, so the list's item-click handling must work from the position alone.
        list.performItemClick(null, 0, 0);
        host.runUntil(MainActivity.class, 10000);
        // Hands the scan screen's result to the main screen, which then performs the check-in.
        returnResult(main, scan);

        View popup = main.findViewById(R.id.checkin_done_popup);
        // The popup appears only after the check-in finishes in the background, so the test polls
        // for it.
        waitFor(() -> popup.getVisibility() == View.VISIBLE);
        Checkin checkin = Checkin.getCheckinByExhibitor(exhibitor.getId());
        assertNotNull(checkin);
        assertTrue(Exhibitor.getById(exhibitor.getId()).isFavourite);

        main.findViewById(R.id.add_note_popup).performClick();
        EditNoteActivity note = host.runUntil(EditNoteActivity.class, 5000);
        ((EditText) note.findViewById(R.id.note_content)).setText("Ask about lenses");
        // Saving from the menu stores the note and closes the editor; waiting for MainActivity
        // confirms the editor has gone.
        shadowOf(note).clickMenuItem(R.id.action_save);
        host.runUntil(MainActivity.class, 5000);
        assertEquals("Ask about lenses", CheckinNote.getNotes(checkin.getId()).get(0).content);
    }

    @Test
    public void otherCodesListNothingAndSearchByNameChecksIn() throws Exception {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.fab).performClick();
        ScanCheckinActivity scan = host.runUntil(ScanCheckinActivity.class, 5000);
        Camera camera = startCamera(scan);
        View results = scan.findViewById(R.id.listview_layout);
        // None of these may open the result list: a code of the same form but a different first
        // number, a vCard and plain text.
        for (String other : new String[] {"http://scan.instance.example/goto/102/2002", "BEGIN:VCARD\nFN:Ann\nEND:VCARD",
                "just text"}) {
            showFrame(camera, other);
            // The code is passed as the message, so a failure names the code that opened the list.
            assertEquals(other, View.GONE, results.getVisibility());
            host.run(3000); // the scanner waits 3 s after each code it read
        }

        MenuItem search = ((Toolbar) scan.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_exhibitors_search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("Frame", false);
        ListView list = (ListView) scan.findViewById(R.id.results_listview);
        // The search filters in the background; exactly one exhibitor must match the query.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        host.runUntil(MainActivity.class, 10000);
        assertNotNull(Checkin.getCheckinByExhibitor(Exhibitor.getByExhibitorId(2005).getId()));
    }

    @Test
    public void checkinsListAddsContactAndPhotoAndLongPressDeletes() throws Exception {
        MainActivity main = startLoggedIn();
        // Two check-ins are created on the server directly, skipping the scan screen.
        main.performCheckinOnServer(Exhibitor.getByExhibitorId(2002));
        main.performCheckinOnServer(Exhibitor.getByExhibitorId(2004));
        waitFor(() -> Checkin.getAllByFairId(101).size() == 2);
        CheckinsActivity.startActivity(main, 101);
        CheckinsActivity checkins = host.runUntil(CheckinsActivity.class, 5000);
        ListView list = (ListView) checkins.findViewById(R.id.checkins_list);
        waitFor(() -> list.getChildCount() == 3); // the all-attachments header and two rows
        // Index 1 is the first check-in because index 0 is the header, and the adapter position of
        // that row is also 1.
        View row = list.getChildAt(1);
        Checkin checkin = (Checkin) list.getItemAtPosition(1);

        // Expanding opens the row's action area; its buttons are clicked only once it has a
        // height.
        row.findViewById(R.id.expand).performClick();
        View actions = row.findViewById(R.id.expandable_row);
        waitFor(() -> actions.getHeight() > 0);
        row.findViewById(R.id.add_contact).performClick();
        EditContactActivity contact = host.runUntil(EditContactActivity.class, 5000);
        ((EditText) contact.findViewById(R.id.name)).setText("Piotr Lis");
        ((EditText) contact.findViewById(R.id.email)).setText("piotr@example.com");
        shadowOf(contact).clickMenuItem(R.id.action_save);
        host.runUntil(CheckinsActivity.class, 5000);
        // The email is read back from the database to prove the contact was saved.
        assertEquals("piotr@example.com", CheckinContact.getContacts(checkin.getId()).get(0).email);

        // the camera app writes its picture to the file the intent names and answers OK
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Fetched again because the list rebuilds its rows after returning from the editor.
        row = list.getChildAt(1);
        row.findViewById(R.id.add_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(checkins).getNextStartedActivityForResult();
        // The camera intent also appears in the application's queue of started activities; this
        // call takes it out of that queue.
        shadowOf(mApp).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // sScanned holds the file path that the provider's call received, the file the camera is
        // meant to write.
        File photo = new File(MediaStoreStandIn.sScanned);
        // A 3000 by 1000 picture is written there so the later check can see that it has been
        // scaled down.
        ImageIO.write(new BufferedImage(3000, 1000, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data, so the screen must read the file it named to the camera.
        shadowOf(checkins).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> CheckinImage.getImages(checkin.getId()).size() == 1);
        // The file is replaced by a scaled copy no wider than SCALED_PHOTO_SIZE.
        assertTrue(ImageIO.read(photo).getWidth() <= TakePhotoHelper.SCALED_PHOTO_SIZE);

        row = list.getChildAt(1);
        row.findViewById(R.id.exhibitor_layout).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The header and the one check-in left remain.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(null, Checkin.getCheckin(checkin.getCheckinId()));
        // Deleting a check-in also clears the exhibitor's favourite flag.
        assertFalse(Exhibitor.getById(checkin.getExhibitor().getId()).isFavourite);
    }

    @Test
    public void attachmentsTabsOpenEditAndDelete() throws Exception {
        MainActivity main = startLoggedIn();
        main.performCheckinOnServer(Exhibitor.getByExhibitorId(2003));
        waitFor(() -> Checkin.getAllByFairId(101).size() == 1);
        Checkin checkin = Checkin.getAllByFairId(101).get(0);
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The three constructors differ by their arguments, giving a note, a contact and a photo
        // attachment, each sent through the executor.
        ExecutorProvider.run(new SendCheckinAttachmentRunnable(checkin, "Ask about lenses"));
        ExecutorProvider.run(new SendCheckinAttachmentRunnable(checkin, "Jan Kowal", "jan@example.com", "", ""));
        ExecutorProvider.run(new SendCheckinAttachmentRunnable(checkin, photo));
        // Waits until all three attachments are stored, whatever order they finish in.
        waitFor(() -> CheckinNote.getNotes(checkin.getId()).size() + CheckinContact.getContacts(checkin.getId()).size()
                + CheckinImage.getImages(checkin.getId()).size() == 3);

        CheckinsActivity.startActivity(main, 101);
        CheckinsActivity checkins = host.runUntil(CheckinsActivity.class, 5000);
        ListView rows = (ListView) checkins.findViewById(R.id.checkins_list);
        // The header and the one check-in.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick(); // the header: all attachments of the fair
        AttachmentsActivity attachments = host.runUntil(AttachmentsActivity.class, 5000);
        TabLayout tabs = (TabLayout) attachments.findViewById(R.id.tabs);
        // The all page loads in the background; the first tab's title must contain the count,
        // passed as the string "3".
        waitFor(() -> page(attachments, AttachmentsActivity.PAGE_ALL).getCount() == 3);
        assertEquals(attachments.getString(R.string.attachments_all, "3"), tabs.getTabAt(0).getText().toString());
        // Loops from PAGE_PHOTOS to PAGE_CONTACTS, so it relies on the page constants between them
        // being consecutive; each of those tabs holds exactly one attachment.
        for (int tab = AttachmentsActivity.PAGE_PHOTOS; tab <= AttachmentsActivity.PAGE_CONTACTS; tab++) {
            assertEquals(1, tab(attachments, tab).getCount());
        }

        // Tapping a photo opens the gallery, and back returns to the attachments screen.
        tab(attachments, AttachmentsActivity.PAGE_PHOTOS).performItemClick(null, 0, 0);
        host.runUntil(PhotoGalleryActivity.class, 5000);
        host.pressBack();
        host.runUntil(AttachmentsActivity.class, 5000);

        tab(attachments, AttachmentsActivity.PAGE_NOTES).performItemClick(null, 0, 0);
        EditNoteActivity note = host.runUntil(EditNoteActivity.class, 5000);
        EditText text = (EditText) note.findViewById(R.id.note_content);
        assertEquals("Ask about lenses", text.getText().toString());
        text.setText("Ask about zoom lenses");
        shadowOf(note).clickMenuItem(R.id.action_save);
        host.runUntil(AttachmentsActivity.class, 5000);
        // Polls until a stored note has the edited text.
        waitFor(() -> CheckinNote.getNotes(checkin.getId()).stream().anyMatch(n -> n.content.equals("Ask about zoom lenses")));

        // a delete that the backend refuses (the token has expired) leaves the contact
        String token = LoginManager.getVisitorToken();
        // The backend refuses this token, so the delete must leave the stored contact in place.
        LoginManager.setVisitorToken("expired");
        deleteFirst(tab(attachments, AttachmentsActivity.PAGE_CONTACTS));
        // A fixed wait, since a refused delete changes nothing that could be polled.
        host.run(1500);
        assertEquals(1, CheckinContact.getContacts(checkin.getId()).size());
        // The real token is put back so the next delete is accepted.
        LoginManager.setVisitorToken(token);
        // The contacts tab is already selected, so page() is used without selecting it again.
        deleteFirst(page(attachments, AttachmentsActivity.PAGE_CONTACTS));
        waitFor(() -> page(attachments, AttachmentsActivity.PAGE_CONTACTS).getCount() == 0);
        assertEquals(0, CheckinContact.getContacts(checkin.getId()).size());
    }

    /** Long-presses the first row and confirms the delete dialog. */
    private void deleteFirst(ListView list) {
        // Child 0 is taken to be position 0, which holds only while the list is not scrolled.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        host.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Selects the tab first so its page exists, then returns that page's list.
     */
    private ListView tab(AttachmentsActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        host.run(200);
        return page(activity, position);
    }

    private ListView page(AttachmentsActivity activity, int position) {
        ListFragment page = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        // Returns null until the page fragment has created its view.
        return page == null || page.getView() == null ? null : page.getListView();
    }

    private MainActivity startLoggedIn() throws Exception {
        // The token is stored before the fair starts, so the app opens logged in.
        LoginManager.setVisitorToken(register("Ann Visitor", "ann@example.com"));
        MainActivity main = startFair();
        // Waits for the exhibitors, which the lookups by exhibitor id need.
        runUntilFairHas(status -> status.allExhibitorsDownloaded);
        return main;
    }

    /** Signs a visitor up on the backend, as the login screen does, and gives the token. */
    private String register(String name, String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(mBackend.getBaseUrl() + "/api/2.2/visitor/").openConnection();
        // Enabling output makes HttpURLConnection send a POST once the body is written.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The name and email are inserted into the JSON as they are, so they must not hold
            // quotes or backslashes.
            out.write(("{\"registration_source\":\"manual\",\"full_name\":\"" + name + "\",\"email\":\"" + email + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // Reads the token field of the JSON reply; an error status makes getInputStream throw
            // an IOException.
            return JsonParser.parseReader(in).getAsJsonObject().get("token").getAsString();
        }
    }

    /** The system creates the preview surface; the screen opens the camera on it. */
    private Camera startCamera(ScanCheckinActivity scan) throws Exception {
        View preview = scan.findViewById(R.id.camera_preview);
        SurfaceHolder holder = shadowOf((android.view.SurfaceView) preview).getFakeSurfaceHolder();
        // Each registered callback gets surfaceCreated and then surfaceChanged at 640 by 480, the
        // order a real surface follows.
        for (SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView) preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, android.graphics.PixelFormat.OPAQUE, 640, 480);
        }
        // The screen's camera provider is private, so the camera it opened is read by reflection.
        Field field = ScanCheckinActivity.class.getDeclaredField("mCameraProvider");
        field.setAccessible(true);
        Camera camera = ((CameraProvider) field.get(scan)).camera;
        assertNotNull(camera);
        return camera;
    }

    /** Feeds the camera one NV21 preview frame showing a QR code of the given text. */
    private void showFrame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is 40 pixels smaller than the shorter side and centred. For a 640 by 480
        // preview, side is 440, left is 100 and top is 20.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width times height luma bytes followed by half as many chroma bytes; 640 by
        // 480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey; the loop then overwrites every luma byte.
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // Dark modules get luma 0 and everything else, margin included, 255.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the screen registered; the run afterwards gives
        // the screen time to react.
        shadowOf(camera).invokePreviewCallback(frame);
        host.run(700);
    }

    /** The device's media store, which the platform asks for a content Uri of a file given to the camera. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static because the test never holds the provider instance; the test reads the last path
         * recorded here.
         */
        static String sScanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Keeps the path passed in arg and answers with a fixed content Uri under
            // EXTRA_STREAM.
            sScanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        /**
         * The remaining methods are empty; in these tests only call is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
