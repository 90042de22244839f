/*
 * Drives two menu screens through JobTest's host: the favourite-exhibitors list and the
 * business-card editor. Favourites are set by saving Exhibitor rows straight to the database. The
 * list is then launched with no fair in its intent, and the test checks the row count, the
 * per-fair header, the detail screen a row opens and the empty view once the flags are cleared.
 * The card test types into four fields and toggles edit mode with one menu item, then decodes the
 * QR bitmap with ZXing and checks both the vCard text and the saved MainUser.
 * startAppWithExhibitors is public and static because the QR scanner tests reuse it as their
 * setup.
 */
package com.brataro.adfairs.expoxxi.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.AppHost;
import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.menu.businesscard.BusinessCardActivity;
import com.brataro.adfairs.expoxxi.activities.menu.exhibitors.FavoriteExhibitorsActivity;
import com.brataro.adfairs.expoxxi.exhibitors.JobExhibitorsTest;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.MainUser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourite exhibitors of all fairs, and the business card as a vCard QR code. */
@RunWith(RobolectricTestRunner.class)
public class JobMenuScreensTest extends JobTest {

    @Before
    public void seenTutorial() {
        skipTutorial();
    }

    /** Starts the app and waits until the fair's exhibitors are in. */
    public static void startAppWithExhibitors(AppHost host) {
        startFair(host);
        // Polls the host until the fair's status reports allExhibitorsDownloaded. The count of 5
        // then proves fair 101 arrived in full, including the exhibitors 2001 and 2003 that the
        // tests here and in the scanner tests look up by id.
        runUntilFairHas(host, status -> status.allExhibitorsDownloaded);
        assertEquals(5, Exhibitor.getAllByFairId(101).size());
    }

    @Test
    public void favouriteExhibitorsOfAllFairsAreListedAndOpen() {
        startAppWithExhibitors(host);
        // Marks two exhibitors as favourites directly in the database; no UI step is needed,
        // because the list shows exactly these two rows.
        for (long id : new long[] {2003, 2001}) {
            Exhibitor exhibitor = Exhibitor.getByExhibitorId(id);
            exhibitor.isFavourite = true;
            exhibitor.save();
        }
        // as the sliding menu's row starts it: no fair given
        FavoriteExhibitorsActivity favourites = (FavoriteExhibitorsActivity) host.launch(new Intent(mApp, FavoriteExhibitorsActivity.class));
        // Gives the activity a second to load its list before the adapter is read.
        host.run(1000);
        ListView list = (ListView) favourites.findViewById(R.id.favorite_exhibitors_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, favourites.findViewById(R.id.empty_space_view).getVisibility());
        // Rows are grouped by fair: the first row of a fair carries the fair's header, and the
        // next row of the same fair hides it with GONE.
        View first = list.getAdapter().getView(0, null, list); // the fair's header above its first row
        assertEquals("Photo & Video Expo", ((TextView) first.findViewById(R.id.fairHeaderText)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.fairHeaderText).getVisibility());

        // The tapped row opens the detail screen. Its exhibitor_id extra is the database id from
        // getId(), not the exhibitorID, and favourite is passed as true.
        clickRow(list, 0);
        ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
        long dbId = detail.getIntent().getLongExtra("exhibitor_id", -1);
        assertEquals(((Exhibitor) list.getAdapter().getItem(0)).getId().longValue(), dbId);
        assertTrue(detail.getIntent().getBooleanExtra("favourite", false));
        // opened without navigation: no route item
        assertFalse(JobExhibitorsTest.menuItem(detail, R.id.exhibitor_show_rout).isVisible());

        // both removed from the favourites: back on the list, no row stays under the empty view
        for (long id : new long[] {2003, 2001}) {
            Exhibitor exhibitor = Exhibitor.getByExhibitorId(id);
            exhibitor.isFavourite = false;
            exhibitor.save();
        }
        // Coming back must reload the list, so the adapter is polled for up to 3 seconds until it
        // is empty, instead of being read once.
        host.pressBack();
        host.runUntil(() -> list.getAdapter().getCount() == 0, 3000);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.empty_space_view).getVisibility());
    }

    /**
     * Each card field is a compound view; the text goes into its inner edit_box, so all four
     * fields share the same id for their editor.
     */
    private static void type(Activity card, int field, String text) {
        ((EditText) card.findViewById(field).findViewById(R.id.edit_box)).setText(text);
    }

    /**
     * Copies the ImageView's bitmap into ARGB ints, wraps them as a luminance source and runs
     * ZXing's QR reader. decode throws when no code is found, which fails the test instead of
     * yielding null.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void businessCardIsSavedAndShownAsAVCardQrCode() throws Exception {
        // No card is saved yet, so the screen opens in edit mode, with the QR view hidden and the
        // info layout shown.
        Activity card = host.launch(new Intent(mApp, BusinessCardActivity.class));
        host.run(300);
        // no card yet: opened for editing, no code
        ImageView qr = (ImageView) card.findViewById(R.id.qr_image_view);
        assertEquals(View.GONE, qr.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.qr_info_layout).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.name_field).findViewById(R.id.edit_box).getVisibility());

        type(card, R.id.name_field, "Ann Lee");
        type(card, R.id.email_field, "ann@lee.example");
        type(card, R.id.phone_field, "+48 600 100 200");
        type(card, R.id.url_field, "http://lee.example");
        // The same menu item toggles between editing and showing; this click saves the typed
        // fields and draws the code.
        shadowOf(card).clickMenuItem(R.id.edit_vcard);

        assertEquals(View.VISIBLE, qr.getVisibility());
        String vCard = decode(qr);
        assertTrue(vCard, vCard.startsWith("BEGIN:VCARD"));
        // The vCard N field puts the last name first, so a typed "first last" becomes
        // N:last;first, matching the firstName/lastName split checked below.
        assertTrue(vCard, vCard.contains("N:Lee;Ann"));
        assertTrue(vCard, vCard.contains("EMAIL:ann@lee.example"));
        assertTrue(vCard, vCard.contains("TEL:+48 600 100 200"));
        assertTrue(vCard, vCard.contains("URL:http://lee.example"));

        MainUser user = MainUser.getMainUser();
        assertEquals("Ann", user.firstName);
        assertEquals("Lee", user.lastName);
        assertEquals("ann@lee.example", user.contact().getEmail());
        assertEquals("+48 600 100 200", user.contact().getPhoneNumber());

        // emptied again: the code goes and the card opens for editing
        shadowOf(card).clickMenuItem(R.id.edit_vcard);
        // The first click reopens editing, the fields are emptied, and a second click saves the
        // empty card. With nothing to encode, the QR view hides again and the info layout returns.
        for (int field : new int[] {R.id.name_field, R.id.email_field, R.id.phone_field, R.id.url_field}) {
            type(card, field, "");
        }
        shadowOf(card).clickMenuItem(R.id.edit_vcard);
        assertEquals(View.GONE, qr.getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.qr_info_layout).getVisibility());
    }
}
