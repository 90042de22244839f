/*
 * Tests the QR scanner by feeding a generated QR code into the camera's preview callback.
 * startScanner launches the activity and fires the surface callbacks the system would normally
 * deliver. show then reads the camera from the activity's private cameraProvider field, draws the
 * code into an NV21 frame of the preview size and idles the main looper so the decoded result is
 * handled. The tests cover the scan list, a code from another fair, scanning with no fair chosen,
 * and the two picking modes that hand an exhibitor back to MainActivity. Dialogs are found by
 * their fragment tag and plain alerts through ShadowDialog.
 */
package com.brataro.adfairs.expoxxi.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.menu.qrscanner.QrScannerActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.User;
import com.brataro.adfairs.expoxxi.utils.CameraProvider;
import com.brataro.adfairs.expoxxi.views.qrscanner.CameraPreview;
import com.activeandroid.query.Select;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The QR scanner with camera frames that hold QR codes. */
@RunWith(RobolectricTestRunner.class)
public class JobQrScannerTest extends JobTest {

    /**
     * A stand code whose last two path segments are the fair id and the exhibitor id, as the
     * picking test shows by getting 101 and 2003 back from such a code.
     */
    private static final String STAND_2001 = "http://scan.instance.example/goto/101/2001";
    /**
     * vCard 3.0 text with CRLF line ends. The first test expects the scanner's contact intent to
     * carry FN as the name, and TEL and EMAIL as phone and email.
     */
    private static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Nowak;Ewa;;;\r\nFN:Ewa Nowak\r\n"
            + "TEL:+48 601 000 111\r\nEMAIL:ewa@nowak.example\r\nEND:VCARD";

    @Before
    public void seenTutorial() {
        skipTutorial();
    }

    private QrScannerActivity startScanner(Intent intent) throws Exception {
        QrScannerActivity scanner = (QrScannerActivity) host.launch(intent);
        host.run(300);
        // the system makes the preview's surface
        CameraPreview preview = findPreview((ViewGroup) scanner.findViewById(R.id.qr_dummy_scroll_view));
        // Robolectric's SurfaceView has no real surface. Its fake holder keeps the registered
        // callbacks, and each gets surfaceCreated and then surfaceChanged at 320x470, the order a
        // real surface follows.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 470);
        }
        return scanner;
    }

    /**
     * Searches only the scroll view's direct children; a preview nested deeper is not found, and
     * the test fails with an AssertionError.
     */
    private static CameraPreview findPreview(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof CameraPreview) {
                return (CameraPreview) group.getChildAt(i);
            }
        }
        throw new AssertionError("no camera preview");
    }

    /** Shows the code to the camera: one preview frame (NV21) with the code in it. */
    private void show(QrScannerActivity scanner, String code) throws Exception {
        // The camera sits in a private field and is reached by reflection; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field field = QrScannerActivity.class.getDeclaredField("cameraProvider");
        field.setAccessible(true);
        Camera camera = ((CameraProvider) field.get(scanner)).camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn as a square of the shorter side in the frame's top-left corner; for
        // example, a 640x480 preview gets a 480x480 code.
        int side = Math.min(size.width, size.height);
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full Y plane of width*height bytes followed by interleaved chroma at
        // quarter resolution, hence *3/2. For example, 640x480 gives 307200 + 153600 = 460800
        // bytes. Only the Y plane is written: 0 for dark modules, 255 elsewhere, with the chroma
        // bytes left at 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < side && y < side && matrix.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the registered preview callback, then drains the main looper so
        // posted work such as list updates, dialogs or the result runs before the assertions.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(QrScannerActivity scanner, String tag, int button) {
        // Dialogs are DialogFragments looked up by tag, and a missing one fails with the tag as
        // the message. After the button click, idling the looper lets the click's handler finish.
        DialogFragment dialog = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void standCodesAndVisitorCardsAreKeptAndOpen() throws Exception {
        // The fair's exhibitors must be stored first so the stand code resolves to exhibitor 2001.
        JobMenuScreensTest.startAppWithExhibitors(host);
        QrScannerActivity scanner = startScanner(new Intent(mApp, QrScannerActivity.class));
        ListView scans = (ListView) scanner.findViewById(R.id.contact_list);

        show(scanner, STAND_2001);
        // A stand code adds one row to the scan list; tapping it opens that exhibitor's detail
        // screen with the exhibitor's database id.
        assertEquals(1, scans.getAdapter().getCount());
        clickRow(scans, 0);
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        assertEquals(Exhibitor.getByExhibitorId(2001).getId().longValue(), detail.getIntent().getLongExtra("exhibitor_id", -1));
        host.pressBack();
        host.runUntil(QrScannerActivity.class, 5000);

        host.run(3100); // the scanner waits before it takes the next code
        show(scanner, VCARD);
        assertEquals(2, scans.getAdapter().getCount());
        clickRow(scans, 0); // newest first: the visitor
        // A visitor row opens no screen of the app; it starts the contacts insert intent, filled
        // from the vCard's FN, TEL and EMAIL.
        Intent contact = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Ewa Nowak", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+48 601 000 111", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("ewa@nowak.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void codeOfAnotherFairOpensThatFairWhenConfirmed() throws Exception {
        JobMenuScreensTest.startAppWithExhibitors(host);
        QrScannerActivity scanner = startScanner(new Intent(mApp, QrScannerActivity.class));
        // Fair 102 is not the open fair 101, so instead of adding a row the scanner asks through
        // OpenNewFairDialog. Confirming switches MainActivity to fair 102, shows the scanned
        // exhibitor's detail and marks that fair as opened; the long wait allows for all of this.
        show(scanner, "http://scan.instance.example/goto/102/9001");
        clickDialog(scanner, "OpenNewFairDialog", DialogInterface.BUTTON_POSITIVE);
        MainActivity main = host.runUntil(MainActivity.class, 30000);
        assertEquals(102, main.getFair().fairEventID);
        assertTrue(host.wasShown(ExhibitorDetailActivity.class)); // asked for the scanned exhibitor
        assertTrue(FairEvent.getFairEvent(102).status.wasOpened);
    }

    @Test
    public void withoutAFairACardAsksForOneAndAnUnknownCodeCloses() throws Exception {
        // as AdfairsActivity starts it, before any fair is chosen
        QrScannerActivity scanner = startScanner(new Intent(mApp, QrScannerActivity.class)
                .putExtra(QrScannerActivity.START_SCAN_FLAG, true));
        // With no fair chosen, a visitor card raises NoFairDialog, and after confirming it no User
        // row is stored.
        show(scanner, VCARD);
        clickDialog(scanner, "NoFairDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new Select().from(User.class).execute().size());

        // Text that is neither a stand code nor a vCard shows the unsupported-format toast and
        // finishes the scanner in this mode.
        show(scanner, "just some text");
        assertEquals(mApp.getString(R.string.qr_scanner_unsupported_qr_format), ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    /** The text of the alert on top. */
    private static String alert() {
        // Takes the latest dialog, requires it to be showing, reads its message view and dismisses
        // it so the next scan can raise a fresh one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void pickingModeTellsOtherKindsOfCodesApartAndKeepsScanning() throws Exception {
        // In location-picking mode, every code that is not an exhibitor's is answered with an
        // alert naming the scanned kind, and the scanner stays open instead of finishing.
        QrScannerActivity scanner = startScanner(new Intent(mApp, QrScannerActivity.class)
                .putExtra(QrScannerActivity.LOCATION_FLAG, true)
                .putExtra(QrScannerActivity.REQUEST_CODE, MainActivity.LOCATION_REQUEST));
        String[][] kinds = {
                {VCARD, mApp.getString(R.string.qr_type_user)},
                {"http://shop.example/offer/7", mApp.getString(R.string.qr_type_url)},
                {"just some text", mApp.getString(R.string.qr_type_unknown)}};
        for (String[] kind : kinds) {
            show(scanner, kind[0]);
            String text = alert();
            // Each message holds the detected kind followed by ". " and ends with the exhibitor
            // kind and a full stop. The three rows try a user, a URL and unknown text in turn.
            assertTrue(text, text.contains(kind[1] + ". "));
            assertTrue(text, text.endsWith(mApp.getString(R.string.qr_type_exhibitor) + "."));
            host.run(3100); // the scanner waits before it takes the next code
        }
        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void pickingModeReturnsTheScannedExhibitorToTheFair() throws Exception {
        JobMenuScreensTest.startAppWithExhibitors(host);
        // After the fair starts, the activity on top is MainActivity.
        MainActivity main = (MainActivity) host.top();
        final long[] found = {0};
        // getExhibitorLocation starts the scanner for a result. found stays 0 until the listener
        // fires, and it becomes -1 if the listener reports failure.
        main.getExhibitorLocation(false, new MainActivity.FindLocationListener() {
            @Override
            public void onLocationFound(boolean success, long exhibitorID, boolean instantly) {
                found[0] = success ? exhibitorID : -1;
            }
        });
        // The started intent already carries the picking extras, so the scanner is launched from
        // it instead of from a hand-built intent.
        Intent request = shadowOf(mApp).getNextStartedActivity();
        QrScannerActivity scanner = startScanner(request);
        show(scanner, "http://scan.instance.example/goto/101/2003");
        // A stand code of the open fair finishes the scanner at once, with the request code as the
        // result code and the exhibitor and fair ids as extras.
        assertTrue(scanner.isFinishing());
        assertEquals(MainActivity.LOCATION_REQUEST, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(2003L, result.getLongExtra(MainActivity.EXHIBITOR_ID, -1));
        assertEquals(101L, result.getLongExtra(MainActivity.FAIR_ID, -1));
        // Hands the scanner's result back to MainActivity, whose listener must then report
        // exhibitor 2003.
        returnResult(main, request, scanner);
        assertEquals(2003L, found[0]);
    }

    @Test
    public void pickingModeFindsTheExhibitorBySearchToo() throws Exception {
        JobMenuScreensTest.startAppWithExhibitors(host);
        // In navigation-picking mode the toolbar shows a search item; expanding it and typing
        // filters the fair's exhibitors.
        QrScannerActivity scanner = startScanner(new Intent(mApp, QrScannerActivity.class)
                .putExtra(QrScannerActivity.NAVIGATION_FLAG, true)
                .putExtra(QrScannerActivity.REQUEST_CODE, MainActivity.NAVIGATION_REQUEST));
        Toolbar toolbar = (Toolbar) scanner.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_scan_search);
        assertTrue(item.isVisible());
        MenuItemCompat.expandActionView(item);
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);
        search.requestFocus();
        // Among the fair's five exhibitors, "works" matches only 2003.
        search.setQuery("works", false);
        host.run(300);
        ListView results = (ListView) scanner.findViewById(R.id.searchListView);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(2003, ((Exhibitor) results.getAdapter().getItem(0)).exhibitorID);
        // Robolectric filters at once, so the list is already unfiltered again when the tap (which
        // clears the search's focus) reads the row: pick the exhibitor that is first either way
        search.setQuery("acme", false);
        clickRow(results, 0);
        assertTrue(scanner.isFinishing());
        assertEquals(MainActivity.NAVIGATION_REQUEST, shadowOf(scanner).getResultCode());
        // The picked row is the first of the unfiltered list, exhibitor 2001, returned with fair
        // 101 under the navigation request code.
        assertEquals(2001L, shadowOf(scanner).getResultIntent().getLongExtra(MainActivity.EXHIBITOR_ID, -1));
        assertEquals(101L, shadowOf(scanner).getResultIntent().getLongExtra(MainActivity.FAIR_ID, -1));
    }
}
