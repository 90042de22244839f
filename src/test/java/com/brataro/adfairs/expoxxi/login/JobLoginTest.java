/*
 * Robolectric tests of visitor accounts: e-mail sign-up, logging out and back in through the
 * drawer's login row, refusal of a used e-mail, a wrong password and an empty password, a
 * favourite asked for before login that completes after sign-up, and the Facebook and Google
 * buttons. Helpers fill the sign-up and login forms, click and then let the host run briefly, find
 * a showing alert by its message and wait for toasts. ShadowToast is reset before each submit so
 * toast() reports only the reply to that attempt. The login password is read from the backend
 * state, since sign-up takes none. setUpDevice calls JobTest's skipTutorial and
 * noAdvertisingIdService before each test.
 */
package com.brataro.adfairs.expoxxi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.JobTest;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.MainMenuListAdapter;
import com.brataro.adfairs.expoxxi.activities.checkin.add.SendCheckinAttachmentRunnable;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.CheckinNote;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in and log out from the drawer, with the branches the login screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class JobLoginTest extends JobTest {

    @Before
    public void setUpDevice() {
        skipTutorial();
        noAdvertisingIdService();
    }

    @Test
    public void registerLogOutAndLogInAgainKeepsCheckins() throws Exception {
        // The full exhibitor download is awaited because exhibitor 2002 is used right away for the
        // check-in.
        MainActivity main = startFairWithAllExhibitors();
        LoginActivity login = openLoginFromDrawer(main);
        register(login, "Ann Visitor", "ann@example.com");
        // the account-created dialog closes the screen from its button
        dialog(R.string.login_account_created_by_email).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(MainActivity.class, 5000);
        // The token stored by sign-up, kept to compare after logging in again.
        String token = LoginManager.getVisitorToken();
        assertFalse(token.isEmpty());
        assertEquals(token, AdfairsTracker.getInstance().getToken()); // visitor actions carry it

        // a check-in and its note made with the stored token come back with the login
        main.performCheckinOnServer(Exhibitor.getByExhibitorId(2002));
        // Waits until the check-in is stored locally for fair 101.
        waitFor(() -> Checkin.getAllByFairId(101).size() == 1);
        // Sends the note for that check-in on the executor; the next line waits until it is
        // stored.
        ExecutorProvider.run(new SendCheckinAttachmentRunnable(Checkin.getAllByFairId(101).get(0), "Ask about LEDs"));
        waitFor(() -> CheckinNote.getAllNotes(101).size() == 1);

        clickDrawer(main, MainMenuListAdapter.MenuPos.LOGIN); // now "log out"
        // Logging out empties the stored token, clears the tracker's token, deletes the local
        // check-ins and drops the favourite flag.
        assertEquals("", LoginManager.getVisitorToken());
        assertNull(AdfairsTracker.getInstance().getToken());
        assertEquals(0, Checkin.getAllByFairId(101).size());
        assertFalse(Exhibitor.getByExhibitorId(2002).isFavourite);

        login = openLoginFromDrawer(main);
        // The password comes from the backend state because sign-up takes none from the visitor.
        logIn(login, "ann@example.com", password("ann@example.com"));
        // A longer limit, as logging in also brings back the visitor's data.
        host.runUntil(MainActivity.class, 10000);
        // The same token is returned, and the check-in, favourite and note come back from the
        // server.
        assertEquals(token, LoginManager.getVisitorToken());
        assertEquals(1, Checkin.getAllByFairId(101).size());
        assertTrue(Exhibitor.getByExhibitorId(2002).isFavourite);
        assertEquals("Ask about LEDs", CheckinNote.getNotes(Checkin.getAllByFairId(101).get(0).getId()).get(0).content);
    }

    @Test
    public void usedEmailWrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        MainActivity main = startFair();
        LoginActivity login = openLoginFromDrawer(main);
        register(login, "Ann Visitor", "ann@example.com");
        dialog(R.string.login_account_created_by_email).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(MainActivity.class, 5000);
        clickDrawer(main, MainMenuListAdapter.MenuPos.LOGIN);

        login = openLoginFromDrawer(main);
        // The address differs only in case, and the test expects it to be refused as already used.
        register(login, "Ann Again", "ANN@example.com");
        assertEquals(mApp.getString(R.string.email_already_exist), toast());
        // The refusal keeps the login screen open on top.
        assertSame(login);

        click(login, R.id.login_just_login_btn); // back to the login form
        logIn(login, "ann@example.com", "wrong");
        assertEquals(mApp.getString(R.string.login_bad_data), toast());
        // A bad login stores no token.
        assertEquals("", LoginManager.getVisitorToken());

        logIn(login, "ann@example.com", "");
        // An empty password is flagged on the field's TextInputLayout.
        assertEquals(mApp.getString(R.string.edittext_empty_field),
                ((TextInputLayout) login.findViewById(R.id.login_pass_til)).getError());
        // Gives a request time to answer had one been sent, so the null toast below means
        // something.
        host.run(1000);
        assertNull(ShadowToast.getLatestToast()); // nothing was sent
        assertSame(login);
    }

    @Test
    public void checkinAskedBeforeLoginContinuesAfterIt() {
        startFair();
        // The detail is opened by server id, so the exhibitor must be stored first.
        waitFor(() -> Exhibitor.getByExhibitorId(2002) != null);
        ExhibitorDetailActivity detail = (ExhibitorDetailActivity) host.launch(new Intent(mApp, ExhibitorDetailActivity.class)
                .putExtra(ExhibitorDetailActivity.EXHIBITOR_SERVER_KEY, 2002L));
        // Favouriting while logged out asks for login in a dialog.
        shadowOf(detail).clickMenuItem(R.id.exhibitor_add_favorite);
        // The dialog's positive button opens the login screen.
        dialog(R.string.need_to_login_text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = host.runUntil(LoginActivity.class, 5000);
        register(login, "Bob Visitor", "bob@example.com");
        // The sign-up closes the login screen back to the detail.
        host.runUntil(ExhibitorDetailActivity.class, 10000);

        // the system hands the login screen's result back to the exhibitor
        returnResult(detail, login);
        // The check-in popup turning visible marks the resumed check-in as done.
        waitFor(() -> detail.findViewById(R.id.checkin_done_popup).getVisibility() == View.VISIBLE);
        // The check-in is looked up by the exhibitor's local id, not its server id.
        Checkin checkin = Checkin.getCheckinByExhibitor(Exhibitor.getByExhibitorId(2002).getId());
        assertNotNull(checkin);
        assertTrue(Exhibitor.getByExhibitorId(2002).isFavourite);
    }

    @Test
    public void facebookAndGoogleButtonsStartTheirSignIn() {
        MainActivity main = startFair();
        LoginActivity login = openLoginFromDrawer(main);
        login.findViewById(R.id.fb_login_btn).performClick();
        // The Facebook button starts FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Runs work queued on the main looper before the next click, so the Google start is the
        // next intent read.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.login_google).performClick();
        // Only the action is compared with the Google sign-in intent's action.
        assertEquals(Auth.GoogleSignInApi.getSignInIntent(null).getAction(), shadowOf(login).getNextStartedActivity().getAction());
    }

    /**
     * The attempt was refused without leaving: login is the top activity and is not finishing.
     */
    private void assertSame(LoginActivity login) {
        assertTrue(host.top() == login && !login.isFinishing());
    }

    /**
     * Waits until the fair's status reports that every exhibitor was downloaded.
     */
    private MainActivity startFairWithAllExhibitors() {
        MainActivity main = startFair();
        runUntilFairHas(status -> status.allExhibitorsDownloaded);
        return main;
    }

    private LoginActivity openLoginFromDrawer(MainActivity main) {
        clickDrawer(main, MainMenuListAdapter.MenuPos.LOGIN);
        return host.runUntil(LoginActivity.class, 5000);
    }

    /**
     * Clicks the drawer row for the given menu position with a null view and the adapter's item
     * id; once logged in, the LOGIN row logs out.
     */
    private static void clickDrawer(MainActivity main, MainMenuListAdapter.MenuPos pos) {
        ListView list = drawerList(main);
        int row = rowOf(list, pos);
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
    }

    /**
     * The sign-up button both reveals the form and submits it, so it is tapped once more only
     * while the form is hidden.
     */
    private void register(LoginActivity login, String name, String email) {
        if (login.findViewById(R.id.login_signup_form).getVisibility() != View.VISIBLE) {
            click(login, R.id.login_sign_up_btn); // the first tap shows the form
        }
        ((EditText) login.findViewById(R.id.login_signup_name_et)).setText(name);
        ((EditText) login.findViewById(R.id.login_signup_email_et)).setText(email);
        // Clears earlier toasts so toast() reports only the reply to this sign-up.
        ShadowToast.reset();
        click(login, R.id.login_sign_up_btn);
    }

    /**
     * Fills the login form and submits it; the toast reset gives toast() only this attempt's
     * reply.
     */
    private void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email_et)).setText(email);
        ((EditText) login.findViewById(R.id.login_pass_et)).setText(password);
        ShadowToast.reset();
        click(login, R.id.login_just_login_btn);
    }

    /**
     * Clicks the view, then runs the host for 100 so the tap is handled before the next one.
     */
    private void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.run(100); // the buttons take one tap at a time
    }

    /** The showing alert with the given message (the host has no Play services: their alert may show too). */
    private AlertDialog dialog(int messageId) {
        // A one-element array lets the lambda store its find. The loop keeps the last showing
        // AlertDialog whose message matches, and waitFor repeats the scan until one is found.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d instanceof AlertDialog
                        && mApp.getString(messageId).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for any toast, so callers reset ShadowToast before the action.
     */
    private String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The password that the stand-in mails (prints) on sign-up. */
    private String password(String email) throws Exception {
        // Finds the visitor by exact, case-sensitive e-mail match in the backend's visitors array
        // and returns the recorded password; no match fails the test.
        for (JsonElement visitor : backendState().getAsJsonArray("visitors")) {
            if (email.equals(visitor.getAsJsonObject().get("email").getAsString())) {
                return visitor.getAsJsonObject().get("password").getAsString();
            }
        }
        throw new AssertionError("not signed up: " + email);
    }
}
