/*
 * Base activity that the screens extend for shared toolbar, check-in, photo, attachment and
 * progress-dialog behaviour. onCreate loads the fair event from the stored fair ID, restores any
 * pending photo helper and takes the shared event bus. onStart binds the check-in popup if the
 * layout has one. Check-ins run on the shared executor, and a scanner result comes back through
 * onActivityResult, which after a delay leads to handleSuccessfulCheckin and showCheckinPopup. A
 * photo capture lives in mPhotoHelper from takePhoto until its result arrives. It is saved in
 * onSaveInstanceState and rebuilt in onCreate if the activity is recreated in between.
 */
package com.brataro.adfairs.expoxxi.activities.menu;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.velvaza.secretsauce.activities.BaseAppCompatActivity;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.CheckinPopupHelper;
import com.brataro.adfairs.expoxxi.activities.PhotoTaker;
import com.brataro.adfairs.expoxxi.activities.checkin.DeleteCheckinRunnable;
import com.brataro.adfairs.expoxxi.activities.checkin.TakePhotoHelper;
import com.brataro.adfairs.expoxxi.activities.checkin.add.ScanCheckinActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.add.SendCheckinRunnable;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.PhotoHelperState;
import com.brataro.adfairs.expoxxi.activities.exhibitors.DownloadsHelper;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorAttachment;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.widgets.NeedToLoginDialogBuilder;
import com.squareup.otto.Bus;

import java.io.File;

import timber.log.Timber;

public abstract class BaseActivity extends BaseAppCompatActivity implements PhotoTaker {

    /**
     * Written by finishActivityWithResult and read in onActivityResult, so a child activity
     * reports its check-in through this extra.
     */
    public static final String CHECKIN_ID_KEY = "checkin_id_key";
    public static final String EXHIBITOR_ID_KEY = "exhibitor_id_key";
    public static final String PHOTO_HELPER_STATE_KEY = "photo_helper_state_key";
    public static final int REQUEST_IMAGE_CAPTURE = 10;
    /**
     * CHECK_IN_REQUEST and CHECK_IN_BY_EXHIBITOR_REQUEST get the same handling in
     * onActivityResult; only CHECK_IN_REQUEST is issued in this class.
     */
    public static final int CHECK_IN_REQUEST = 3;
    public static final int CHECK_IN_BY_EXHIBITOR_REQUEST = 4;

    private CheckinPopupHelper mPopupHelper;
    private LinearLayout popUpLayout;

    public FairEvent mFairEvent;

    private ProgressDialog progressDialog;
    public Bus bus;

    /**
     * Non-null only while a capture is pending; its state is saved only then.
     */
    private TakePhotoHelper mPhotoHelper;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity. onDestroy clears its pending posts.
     */
    private Handler mHandler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFairEvent is needed later in onActivityResult to process a captured photo.
        loadFairEvent();
        setUpTakePhotoHelper(savedInstanceState);
        bus = BusProvider.getInstance();
    }

    public void setUpToolbarForBackBtn(@StringRes int titleId) {
        setUpToolbarForBackBtn(getString(titleId));
    }

    public void setUpToolbarForBackBtn(String title) {
        injectViewsAndSetUpToolbar(R.id.toolbar, R.id.toolbar_title_tv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
    }

    public void changeToolbarIconToX(){
        final Drawable upIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_clear_mtrl_alpha);
        toolbar.setNavigationIcon(upIcon);
    }

    private void loadFairEvent() {
        mFairEvent = FairEvent.getFairEvent(PreferenceTools.getFairID(this));
    }

    @Override protected void onStart() {
        super.onStart();
        TrackerUtils.sendScreenName(this);
        // Done in onStart rather than onCreate, so a layout that a subclass sets after
        // super.onCreate is already present for findViewById.
        setUpExhibitorPopUpHelper();
    }

    protected void setUpTakePhotoHelper(Bundle savedInstanceState) {
        // The key is present only if a capture was pending when state was saved. Without it,
        // mPhotoHelper stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey(PHOTO_HELPER_STATE_KEY))
            mPhotoHelper = new TakePhotoHelper(this, (PhotoHelperState) savedInstanceState.getParcelable(PHOTO_HELPER_STATE_KEY));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed check-in handling posted in onActivityResult, so it cannot run after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void setUpExhibitorPopUpHelper() {
        if (popUpLayout == null)
            popUpLayout = (LinearLayout)findViewById(R.id.checkin_done_popup);
        // Layouts without checkin_done_popup leave mPopupHelper null, and showCheckinPopup then
        // does nothing.
        if (popUpLayout != null && mPopupHelper == null)
            mPopupHelper = new CheckinPopupHelper(this, popUpLayout);
    }

    public void performCheckinOnServer(Checkin checkin) {
        // Each performCheckinOnServer overload ends up passing only an exhibitor ID to
        // SendCheckinRunnable.
        ExecutorProvider.getInstance().execute(new SendCheckinRunnable(checkin.getExhibitor().exhibitorID));
    }

    public void performCheckinOnServer(final Exhibitor exhibitor) {
        ExecutorProvider.getInstance().execute(new SendCheckinRunnable(exhibitor.exhibitorID));
    }
    

    public void deleteCheckinFromServer(final Exhibitor exhibitor) {
        deleteCheckinFromServer(exhibitor.getId());
    }


    public void deleteCheckinFromServer(long exhibitorId) {
        ExecutorProvider.getInstance().execute(new DeleteCheckinRunnable(exhibitorId));
    }

    public void performCheckinOnServer(long checkinId) {
        // Looks up the stored check-in by its ID, then sends it by its exhibitor.
        final Checkin checkin = Checkin.getCheckin(checkinId);
        performCheckinOnServer(checkin);
    }
    
    public void tryToPerformCheckin(final Exhibitor exhibitor){
        // Without a valid visitor token, a login dialog is shown instead. The exhibitor ID goes to
        // the login screen so the check-in can follow login.
        if(LoginManager.isVisitorTokenValid()){
            performCheckin(exhibitor);
        }
        else{
            NeedToLoginDialogBuilder.show(this, new NeedToLoginDialogBuilder.ClickListener() {
                @Override public void onClick() {
                    LoginActivity.callLoginActivityForCheckin(BaseActivity.this, exhibitor.exhibitorID);
                }
            });
        }
    }

    public void performCheckin(final Exhibitor exhibitor){
        performCheckinOnServer(exhibitor);
    }

    public void showCheckinPopup(Checkin checkin) {
        if (null != mPopupHelper) {
            mPopupHelper.setRecentCheckin(checkin);
            // A null check-in is still passed to setRecentCheckin, and then the popup is hidden.
            if (null == checkin)
                mPopupHelper.hide();
        }
    }

    public void handleSuccessfulCheckin(Checkin checkin) {
        // Null is filtered here, so the hide branch in showCheckinPopup is reached only by direct
        // calls.
        if (null != checkin)
            showCheckinPopup(checkin);
    }

    public void startScannerActivity() {
        if(LoginManager.isVisitorTokenValid()){
            // The scanner's answer returns through onActivityResult under CHECK_IN_REQUEST.
            startActivityForResult(new Intent(this, ScanCheckinActivity.class), CHECK_IN_REQUEST);
            overridePendingTransition(R.anim.trans_bottom_in, R.anim.zoom_out);
        }else{
            NeedToLoginDialogBuilder.show(this, new NeedToLoginDialogBuilder.ClickListener() {
                @Override
                public void onClick() {
                    LoginActivity.start(BaseActivity.this);
                }
            });
        }

    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A check-in result needs a known request code, RESULT_OK and an intent; -1 marks a
        // missing ID.
        if ((CHECK_IN_REQUEST == requestCode || CHECK_IN_BY_EXHIBITOR_REQUEST == requestCode) && resultCode == RESULT_OK && null != data) {
            final long checkinId =  data.getLongExtra(CHECKIN_ID_KEY, -1);
            if (-1 != checkinId) {
                final Checkin checkin = Checkin.getCheckin(checkinId);

                // The check-in is loaded now but shown after AppConst.DEFAULT_HANDLER_DELAY.
                // onDestroy cancels the post.
                mHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        handleSuccessfulCheckin(checkin);
                    }
                }, AppConst.DEFAULT_HANDLER_DELAY);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Uses mPhotoHelper without a null check, so it relies on takePhoto or the restore in
            // onCreate having set it. Clearing it afterwards stops onSaveInstanceState from saving
            // a finished capture.
            mPhotoHelper.processResult(mFairEvent.fairEventID);
            mPhotoHelper = null;
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoHelper != null)
            outState.putParcelable(PHOTO_HELPER_STATE_KEY, mPhotoHelper.getState());
    }

    @Override public void takePhoto(long checkinDbId) {
        mPhotoHelper = new TakePhotoHelper(this, REQUEST_IMAGE_CAPTURE);
        mPhotoHelper.takePhoto(checkinDbId);
    }

    public void setToolbarAlpha(Toolbar toolbar, float alpha) {
        // mutate keeps the change from affecting other users of the same drawable state. Alpha 0.5
        // gives (int) 127.5 = 127, and ALPHA_FULL gives 255.
        toolbar.getBackground().mutate().setAlpha( (int) (255f * alpha) );
    }
    public static final float ALPHA_NONE = 0;
    public static final float ALPHA_FULL = 1;

    public void finishActivityWithResult(Checkin checkin) {
        Intent intent = new Intent();
        // Pairs with onActivityResult in the calling activity, which reads CHECKIN_ID_KEY.
        intent.putExtra(CHECKIN_ID_KEY, checkin.getCheckinId());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showProgressDialog(@StringRes int msg, boolean show){
        showProgressDialog(getString(msg), show);
    }

    public void showProgressDialog(boolean show){
        showProgressDialog(getString(R.string.dialog_in_progress), show);
    }

    public static final String EXHIBITOR_ID = "exhibitor id";
    public static final String FAIR_ID = "fair id";
    public static final String VENUE_ID = "venueID";
    public static final String NAVIGATE_KEY = "navigate";
    public static final String SHOW_MAP_KEY = "showMap";
    public static final String TAG = "MainActivity TestD";

    public void downloadOrOpenAttachment(ExhibitorAttachment attachment) {
        File attachmentFile = DownloadsHelper.getAttachmentFile(attachment);
        // A downloaded file is opened directly. Otherwise the open event is tracked and a download
        // is queued, and nothing here opens the file once the download finishes.
        if (attachmentFile.exists()) {
            openAttachment(attachmentFile);
        } else {

            AdfairsTracker.getInstance().exhibitorAttachmentOpened(attachment.fairID, attachment.exhibitor.exhibitorID, attachment.attachmentServerId);

            String url = attachment.link;

            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setDescription(attachment.name);
            // The destination comes from DownloadsHelper, the same helper that getAttachmentFile
            // uses to find the file.
            request.setDestinationInExternalPublicDir(DownloadsHelper.DOWNLOADS_DIR_NAME, DownloadsHelper.getDownloadSubpathForAttachment(attachment));

            dm.enqueue(request);
        }
    }

    public void openAttachment(File attachmentFile) {
        try {
            Intent openFileIntent = DownloadsHelper.getOpenFileIntent(attachmentFile);
            startActivity(openFileIntent);
        } catch (ActivityNotFoundException e) {
            ViewUtils.showToast(R.string.attachment_no_app_to_handle_registered);
        }
    }


    public void showProgressDialog(String msg, final boolean show) {
        // A finishing activity gets no dialog, which avoids showing a window for a screen that is
        // going away.
        if (isFinishing()) {
            return;
        }
        try {
            // Lazy init.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            // An empty message keeps whatever text the dialog already has.
            if (!TextUtils.isEmpty(msg)) {
                progressDialog.setMessage(msg);
            }

            // A show call shows a hidden dialog and leaves a showing one as it is; a hide call
            // dismisses it.
            if (show && !progressDialog.isShowing()) {
                progressDialog.show();
            } else if (!show) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Timber.e("IllegalArgumentException on showing Dialog");
        }
    }

}
