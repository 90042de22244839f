/*
 * Screen for entering the contact details attached to a check-in. onCreate loads the check-in
 * named in the extras and finishes when it is missing. It then prepares either the stored contact
 * or a new one linked to that check-in, filling the form only when the contact has a name. Every
 * edit checks whether any field has text and shows or hides the save action to match. Save hands
 * the four field values to SendCheckinAttachmentRunnable on an executor. The screen closes with a
 * toast when CheckinAttachmentSavedEvent arrives on the bus, which it listens to only while
 * resumed.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.checkin.add.SendCheckinAttachmentRunnable;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.CheckinContact;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinAttachmentSavedEvent;
import com.brataro.adfairs.expoxxi.views.ExhibitorTitleView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EditContactActivity extends BaseActivity implements TextWatcher {

    private Checkin mCheckin;
    private CheckinContact mCheckinContact;

    @InjectView(R.id.exhibitor_title_view)
    protected ExhibitorTitleView mExhibitorTitleView;

    @InjectView(R.id.name)
    protected EditText mNameText;
    @InjectView(R.id.email)
    protected EditText mEmailText;
    @InjectView(R.id.phone)
    protected EditText mPhoneText;
    @InjectView(R.id.www)
    protected EditText mWwwText;

    /**
     * Extra keys shared by startActivity and onCreate.
     */
    public static final String CONTACT_DB_KEY = "note_db_key";
    public static final String CHECKIN_DB_KEY = "checkin_db_key";

    private Menu menu;

    private List<EditText> fieldsToValidate;

    /**
     * The value passed as exhibitorId is stored under CHECKIN_DB_KEY, which onCreate reads as the
     * check-in's database id; a null context starts nothing.
     */
    public static void startActivity(Context context, long exhibitorId, long noteDbId) {
        if (context != null) {
            Intent intent = new Intent(context, EditContactActivity.class);
            intent.putExtra(CHECKIN_DB_KEY, exhibitorId);
            intent.putExtra(CONTACT_DB_KEY, noteDbId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_edit_contact);
        setUpToolbarForBackBtn(R.string.toolbar_add_contact_title);
        changeToolbarIconToX();
        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();
        // Without the contact key nothing is loaded and no listeners are attached, so the form
        // stays inert.
        if (bundle != null && bundle.containsKey(CONTACT_DB_KEY)) {
            long checkinDbId = bundle.getLong(CHECKIN_DB_KEY, -1L);
            mCheckin = Checkin.getCheckin(checkinDbId);
            if (mCheckin == null) {
                Timber.e("No such checkin id: %s! Exiting", checkinDbId);
                finish();
            } else {
                long noteDbId = bundle.getLong(CONTACT_DB_KEY, -1L);
                // -1 marks a new contact, which gets the check-in's fair id and a link to the
                // check-in.
                if (noteDbId != -1L) {
                    mCheckinContact = CheckinContact.getContact(noteDbId);
                } else {
                    mCheckinContact = new CheckinContact();
                    mCheckinContact.fairID = mCheckin.fairID;
                    mCheckinContact.checkin = mCheckin;
                }

                mExhibitorTitleView.setData(mCheckin.getExhibitor());

                // A null result from getContact or a contact without a name leaves the form empty;
                // for example, a stored contact with a phone but no name shows no values.
                if (mCheckinContact == null || mCheckinContact.name == null || mCheckinContact.name.isEmpty()) {
                    mNameText.requestFocus();
                } else {
                    mNameText.setText(mCheckinContact.name);
                    mPhoneText.setText(mCheckinContact.phone);
                    mEmailText.setText(mCheckinContact.email);
                    mWwwText.setText(mCheckinContact.www);
                }

                // Listeners are added after the prefill, so setText above triggers no save-button
                // checks.
                setUpListeners();
            }
        }
    }

    private void setUpListeners() {
        mNameText.addTextChangedListener(this);
        mEmailText.addTextChangedListener(this);
        mPhoneText.addTextChangedListener(this);
        mWwwText.addTextChangedListener(this);

        // Order does not matter: the save check needs only one non-empty field.
        fieldsToValidate = new ArrayList<>();
        fieldsToValidate.add(mNameText);
        fieldsToValidate.add(mEmailText);
        fieldsToValidate.add(mPhoneText);
        fieldsToValidate.add(mWwwText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration in onResume pairs with unregistration in onPause, so the saved event
        // finishes the screen only while it is in the foreground.
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_attachment, menu);
        // Kept so showHideSaveButton can toggle the save item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                trySendCheckinContactToServer();
                break;

            // The toolbar X closes the screen without saving.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void trySendCheckinContactToServer() {
        String name = mNameText.getText().toString();
        String email = mEmailText.getText().toString();
        String phone = mPhoneText.getText().toString();
        String www = mWwwText.getText().toString();

        // Only the check-in and the raw field text are handed over; the network work runs on the
        // executor, off this callback.
        ExecutorProvider.run(new SendCheckinAttachmentRunnable(mCheckin, name, email, phone, www));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        showHideSaveButton();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * The result becomes true at the first non-empty field: with only www filled, save is shown;
     * with all four empty, it is hidden.
     */
    private void showHideSaveButton() {
        boolean show = false;
        for (EditText field: fieldsToValidate) {
            if (!TextUtils.isEmpty(field.getEditableText().toString())) {
                show = true;
                break;
            }
        }
        ViewUtils.showHideMenuItem(menu, R.id.action_save, show);
    }

    @Subscribe
    public void onCheckinNoteSaved(CheckinAttachmentSavedEvent event) {
        Toast.makeText(this, R.string.contact_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
