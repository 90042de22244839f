/*
 * Screen for writing the note attached to a check-in, built like EditContactActivity. onCreate
 * loads the check-in named in the extras and finishes when it is missing. A stored note fills the
 * text field; a new note starts empty. The save action shows only while the text is not empty;
 * save hands the text to SendCheckinAttachmentRunnable on an executor. The screen closes with a toast when
 * CheckinAttachmentSavedEvent arrives on the bus, which it listens to only while resumed.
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

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.checkin.add.SendCheckinAttachmentRunnable;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.CheckinNote;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinAttachmentSavedEvent;
import com.brataro.adfairs.expoxxi.views.ExhibitorTitleView;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class EditNoteActivity extends BaseActivity implements TextWatcher {

    /**
     * Extra keys shared by startActivity and onCreate.
     */
    public static final String NOTE_DB_KEY = "note_db_key";
    public static final String CHECKIN_DB_KEY = "checkin_db_key";

    private Checkin mCheckin;

    private ExhibitorTitleView mExhibitorTitleView;
    private EditText mNoteText;

    private Menu mMenu;

    /**
     * checkinDbId is the check-in id that Checkin.getCheckin looks up; noteDbId is the note's row
     * id, or -1 for a new note. A null context starts nothing.
     */
    public static void startActivity(Context context, long checkinDbId, long noteDbId) {
        if (context != null) {
            Intent intent = new Intent(context, EditNoteActivity.class);
            intent.putExtra(CHECKIN_DB_KEY, checkinDbId);
            intent.putExtra(NOTE_DB_KEY, noteDbId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_edit_note);
        setUpToolbarForBackBtn(R.string.toolbar_add_note_title);
        changeToolbarIconToX();

        mExhibitorTitleView = (ExhibitorTitleView) findViewById(R.id.exhibitor_title_view);
        mNoteText = (EditText) findViewById(R.id.note_content);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(NOTE_DB_KEY)) {
            long checkinDbId = bundle.getLong(CHECKIN_DB_KEY, -1L);
            mCheckin = Checkin.getCheckin(checkinDbId);
            if (mCheckin == null) {
                Timber.e("No such checkin id: %s! Exiting", checkinDbId);
                finish();
            } else {
                long noteDbId = bundle.getLong(NOTE_DB_KEY, -1L);
                mExhibitorTitleView.setData(mCheckin.getExhibitor());

                // -1 marks a new note and leaves the field empty; a stored note fills it.
                CheckinNote note = noteDbId != -1L ? CheckinNote.getNote(noteDbId) : null;
                if (note != null && !TextUtils.isEmpty(note.content)) {
                    mNoteText.setText(note.content);
                    mNoteText.setSelection(mNoteText.getText().length());
                }
                mNoteText.requestFocus();

                // Added after the prefill, so setText above triggers no save-button check.
                mNoteText.addTextChangedListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        mMenu = menu;
        showHideSaveButton();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                trySendCheckinNoteToServer();
                break;

            // The toolbar X closes the screen without saving.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void trySendCheckinNoteToServer() {
        String content = mNoteText.getText().toString();
        ExecutorProvider.run(new SendCheckinAttachmentRunnable(mCheckin, content));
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

    private void showHideSaveButton() {
        if (mMenu == null || mNoteText == null) return;
        ViewUtils.showHideMenuItem(mMenu, R.id.action_save, !TextUtils.isEmpty(mNoteText.getText().toString().trim()));
    }

    @Subscribe
    public void onCheckinNoteSaved(CheckinAttachmentSavedEvent event) {
        Toast.makeText(this, R.string.note_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
