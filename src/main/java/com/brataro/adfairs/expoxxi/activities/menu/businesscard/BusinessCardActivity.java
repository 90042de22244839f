/*
 * Shows the user's business card as a QR code and lets them edit its name, email, phone and
 * website fields in place. onCreate loads the stored card through updateValues; when no card is
 * stored or it is empty, edit mode is switched on, either at once if the menu exists or later
 * through forceEditMode once onCreateOptionsMenu runs. toggleEditMode switches between viewing and
 * editing, and leaving edit mode saves through saveData to preferences and to the MainUser and its
 * Contact, then redraws through updateValues. When started with REQUEST_CODE_KEY equal to
 * BUSINESS_CARD_REQUEST, a save ends the activity with RESULT_OK.
 */
package com.brataro.adfairs.expoxxi.activities.menu.businesscard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Contact;
import com.brataro.adfairs.expoxxi.model.MainUser;
import com.brataro.adfairs.expoxxi.parsers.QrCodeParser;
import com.brataro.adfairs.expoxxi.utils.BarCodeGenerator;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.views.bussinescard.DataField;

public class BusinessCardActivity extends ActionBarActivity {


    /**
     * When the int extra under REQUEST_CODE_KEY equals this value, saveData returns RESULT_OK and
     * closes the screen instead of staying on it.
     */
    public static final int BUSINESS_CARD_REQUEST = 1;
    public static final String REQUEST_CODE_KEY = "request_code_key";
    private ImageView qrImageView;
    private LinearLayout qrInfoLayout;
    private DataField nameField,emailField,phoneField,urlField;
    private View separator,separator1,separator2;

    private TextView qrInfoView;
    /**
     * Null until onCreateOptionsMenu runs, which is why onCreate cannot always enter edit mode
     * directly and sets forceEditMode instead.
     */
    private Menu menu;
    /**
     * forceEditMode records that edit mode was needed before the menu existed; onCreateOptionsMenu
     * applies it once and clears it.
     */
    private boolean inEditMode = false,forceEditMode;
    /**
     * Stays -1 when the intent carries no REQUEST_CODE_KEY extra, in which case saving keeps the
     * activity open.
     */
    private int requestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busines_card_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(FontWrapper.attributedRegularString(this, getString(R.string.side_menu_my_qr_card)));

        qrImageView = (ImageView)findViewById(R.id.qr_image_view);
        qrInfoLayout = (LinearLayout)findViewById(R.id.qr_info_layout);
        qrInfoView = (TextView) findViewById(R.id.qr_info_text_view);

        nameField = (DataField)findViewById(R.id.name_field);
        emailField = (DataField) findViewById(R.id.email_field);
        phoneField = (DataField) findViewById(R.id.phone_field);
        urlField = (DataField) findViewById(R.id.url_field);
        separator = findViewById(R.id.separator1);
        separator1 = findViewById(R.id.separator2);
        separator2 = findViewById(R.id.separator3);

        qrInfoView.setTypeface(FontWrapper.regularTypeface(this));
        nameField.setTypeface(FontWrapper.regularTypeface(this));
        emailField.setTypeface(FontWrapper.regularTypeface(this));
        phoneField.setTypeface(FontWrapper.regularTypeface(this));
        urlField.setTypeface(FontWrapper.regularTypeface(this));


        // The editor action on the URL field leaves edit mode and so saves the card. keyEvent is
        // null for soft-keyboard actions, and the ACTION_DOWN check keeps a hardware Enter, which
        // fires for both down and up, from toggling twice. Returning false leaves the default
        // editor handling in place.
        urlField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                MenuItem item = menu.findItem(R.id.edit_vcard);
                if (item != null && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    toggleEditMode(item);
                }

                return false;
            }
        });

        // updateValues returns true when there is no stored card or it is empty. During onCreate
        // the menu is normally still null, so the request is kept in forceEditMode for
        // onCreateOptionsMenu.
        if (updateValues()) {
            if (menu!=null && !inEditMode) {
                toggleEditMode(menu.findItem(R.id.edit_vcard));
            } else if (menu == null){
                forceEditMode = true;
            }
        }




        //******parse extras***
        Bundle bundle = getIntent().getExtras();
        // requestCode is only read when saving, so parsing it after the initial updateValues does
        // not change what is shown.
        if(bundle !=null){
            if(bundle.containsKey(REQUEST_CODE_KEY)){
                requestCode = bundle.getInt(REQUEST_CODE_KEY, -1);
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.business_card,menu);
        this.menu = menu;
        // The !inEditMode check matters because toggling while already editing would leave edit
        // mode and trigger a save.
        if (forceEditMode && !inEditMode) {
            toggleEditMode(menu.findItem(R.id.edit_vcard));
            forceEditMode = false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.edit_vcard) {
            toggleEditMode(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips inEditMode and updates the menu icon, the four fields and the separators, which are
     * hidden while editing. Entering edit mode shows the hint layout in place of the QR image and
     * focuses the name field; leaving it saves the field texts and calls updateValues, which then
     * decides whether the QR image or the hint layout is visible.
     */
    private void toggleEditMode(MenuItem item){
        inEditMode = !inEditMode;
        item.setIcon(inEditMode ? R.drawable.edit_action_on : R.drawable.edit_action);
        nameField.setInEditMode(inEditMode);
        emailField.setInEditMode(inEditMode);
        phoneField.setInEditMode(inEditMode);
        urlField.setInEditMode(inEditMode);
        separator.setVisibility(inEditMode ? View.INVISIBLE : View.VISIBLE);
        separator1.setVisibility(inEditMode ? View.INVISIBLE : View.VISIBLE);
        // Written with the condition negated, but gives the same result as the two separator lines
        // above.
        separator2.setVisibility(!inEditMode ? View.VISIBLE : View.INVISIBLE);

        if (inEditMode) {
            qrInfoLayout.setVisibility(View.VISIBLE);
            qrImageView.setVisibility(View.GONE);
            qrInfoView.setText(getString(R.string.qr_info_edit));
            nameField.requestFocus();
        } else {
            // This text only stays visible if updateValues finds the saved card empty; otherwise
            // it hides the hint layout again.
            qrInfoView.setText(getString(R.string.qr_info_no_vcard));
            saveData(nameField.getText(), emailField.getText(), phoneField.getText(), urlField.getText());
            updateValues();

        }
    }

    /**
     * The name is split on single whitespace characters: "Ana Maria Lopez" gives first name "Ana"
     * and last name "Maria", dropping "Lopez"; " Ana" gives ["", "Ana"], so the first name is
     * empty; a blank name gives no tokens and both parts are empty, which the length checks cover.
     */
    private void saveData(String name, String email, String phoneNumber, String url) {
        String nameTab[] = name.split("\\s");
        PreferenceTools.QrData qrData = new PreferenceTools().qrData();

        qrData.firstName = nameTab.length>=1?nameTab[0]:"";
        qrData.lastName = nameTab.length>=2?nameTab[1]:"";
        qrData.email = email;
        qrData.phoneNumber = phoneNumber;
        qrData.website = url;


        // The card is written to preferences first, then copied into the MainUser and its Contact,
        // so updateValues later reads the preference copy.
        PreferenceTools.setBusinessCard(this,qrData);

        MainUser user = MainUser.getMainUser();
        user.firstName = qrData.firstName;
        user.lastName = qrData.lastName;

        Contact contact = user.contact();
        // A user without a contact gets a new one with fairID -1, linked to the user before its
        // fields are set.
        if (contact == null) {
            contact = new Contact();
            contact.fairID = -1;
            contact.setUser(user);
        }

        contact.setEmail(qrData.email);
        contact.setPhoneNumber(qrData.phoneNumber);
        contact.setWebsite(qrData.website);
        contact.save();
        user.save();


        // Without the request code the activity stays open, and toggleEditMode goes on to call
        // updateValues on this same card.
        if(requestCode == BUSINESS_CARD_REQUEST){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Fills the fields from the stored card and generates a QR image only when the card is not
     * empty. Returns true when editing should be forced: no stored card, or a stored card whose
     * isEmpty is true. With no stored card the fields and visibilities are left untouched.
     */
    private boolean updateValues(){
        boolean forceEdit = false;
        PreferenceTools.QrData qrData = PreferenceTools.getBusinessCard(this);

        if (qrData == null) {
            forceEdit = true;
        } else {
            nameField.setValueText(qrData.fullName());
            emailField.setValueText(qrData.email);
            phoneField.setValueText(qrData.phoneNumber);
            urlField.setValueText(qrData.website);
            if (!qrData.isEmpty()) {
                generateQrCode(qrData.firstName, qrData.lastName, qrData.email, qrData.phoneNumber, qrData.website);

                qrImageView.setVisibility(View.VISIBLE);
                qrInfoLayout.setVisibility(View.GONE);
                
            } else {
                qrImageView.setVisibility(View.GONE);
                qrInfoLayout.setVisibility(View.VISIBLE);
                forceEdit = true;
            }
        }

        return forceEdit;
    }

    /**
     * Builds the vCard text from the parts and encodes it into a 1000 by 1000 bitmap shown in the
     * image view.
     */
    private void generateQrCode(String firstName, String lastName,
                                String email, String phoneNumber, String url) {

        String vCard = QrCodeParser.generateContactQrCode(firstName,lastName,email,phoneNumber,url);
        Bitmap qrCode = BarCodeGenerator.encodeAsQrCode(vCard,1000,1000);
        qrImageView.setImageBitmap(qrCode);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
