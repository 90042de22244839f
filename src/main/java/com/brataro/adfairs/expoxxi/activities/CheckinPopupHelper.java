/*
 * Shows a slide-up popup after a check-in and offers to attach a note, contact or photo to it.
 * setRecentCheckin stores the check-in and shows the popup, which hides itself 4500 ms later
 * unless hidden sooner. Tapping an action hides the popup and, after a short delay on the same
 * Handler, opens the matching editor for the stored check-in. Each launcher clears the stored
 * check-in once it acts, so later launchers find nothing until a new check-in is set.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.EditContactActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.EditNoteActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

import java.lang.ref.WeakReference;

public class CheckinPopupHelper {
    private LinearLayout mCheckinPopup;
    /**
     * Held weakly so a shown popup or a delayed runnable does not keep a finished activity alive;
     * the launchers and setRecentCheckin check get() for null before using it.
     */
    private WeakReference<Activity> mActivity;

    private Checkin mRecentCheckin;
    /**
     * Created on the constructing thread, so the delayed runnables, which touch views, run on that
     * thread's looper; construct this helper on the main thread.
     */
    private Handler mHandler = new Handler();

    @InjectView(R.id.checkin_popup_title)
    protected TextView mTitle;
    @InjectView(R.id.exhibitorLogo)
    protected CircleLogoView mLogoView;
    @InjectView(R.id.add_note_popup)
    protected View mAddNote;
    @InjectView(R.id.add_contact_popup)
    protected View mAddContact;
    @InjectView(R.id.add_photo_popup)
    protected View mAddPhoto;

    public CheckinPopupHelper(Activity activity, LinearLayout checkinPopup) {
        mCheckinPopup = checkinPopup;
        mActivity = new WeakReference<Activity>(activity);
        // Injection must come before the lines below, which dereference the injected fields.
        ButterKnife.inject(this, mCheckinPopup);

        mTitle.setTypeface(FontWrapper.regularTypeface(activity));

        mAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                mHandler.postDelayed(mStartAddNote, AppConst.DEFAULT_HANDLER_DELAY);
            }
        });

        mAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                mHandler.postDelayed(mStartAddContact, AppConst.DEFAULT_HANDLER_DELAY);
            }
        });

        mAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                mHandler.postDelayed(mStartAddPhoto, AppConst.DEFAULT_HANDLER_DELAY);
            }
        });
    }

    Runnable mStartAddNote = new Runnable() {
        @Override
        public void run() {
            if (mRecentCheckin != null && mActivity.get() != null) {
                EditNoteActivity.startActivity(mActivity.get(), mRecentCheckin.getCheckinId(), -1);
                mRecentCheckin = null;
            }
        }
    };

    Runnable mStartAddContact = new Runnable() {
        @Override
        public void run() {
            if (mRecentCheckin != null && mActivity.get() != null) {
                EditContactActivity.startActivity(mActivity.get(), mRecentCheckin.getCheckinId(), -1);
                mRecentCheckin = null;
            }
        }
    };

    Runnable mStartAddPhoto = new Runnable() {
        @Override
        public void run() {
            Activity activity = mActivity.get();
            if (mRecentCheckin != null && activity != null) {
                // If the activity does not implement PhotoTaker, nothing happens and the check-in
                // stays stored.
                if (activity instanceof PhotoTaker) {
                    PhotoTaker photoTaker = (PhotoTaker)activity;
                    photoTaker.takePhoto(mRecentCheckin.getCheckinId());
                    mRecentCheckin = null;
                }

            }
        }
    };

    public void setRecentCheckin(int checkingId) {
        // Looks the check-in up by id; if the lookup yields null, the stored check-in becomes null
        // and no popup appears.
        setRecentCheckin(Checkin.getCheckin(checkingId));
    }

    public void setRecentCheckin(Checkin checkin) {
        mRecentCheckin = checkin;
        // The check-in is always replaced, but the popup only appears when it is not already
        // visible and the activity is alive; while it is visible, a new check-in neither updates
        // the logo nor restarts the hide timer.
        if (mRecentCheckin != null && mCheckinPopup.getVisibility() != View.VISIBLE && mActivity.get() != null) {
            if (mRecentCheckin.getExhibitor() != null) {
                ViewUtils.manageLogo(mRecentCheckin.getExhibitor(), mLogoView);
            }
            Animation slideUp = AnimationUtils.loadAnimation(mActivity.get(), R.anim.slide_up);
            // Removing first keeps a single pending auto-hide, so the popup closes 4500 ms after
            // this call.
            mHandler.removeCallbacks(mHide);
            mHandler.postDelayed(mHide, 4500);
            mCheckinPopup.startAnimation(slideUp);
            mCheckinPopup.setVisibility(View.VISIBLE);
        }
    }

    Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void hide() {
        // Acts only while the popup is shown, and cancels the pending auto-hide so it cannot fire
        // again after a manual hide.
        if (mCheckinPopup != null && mCheckinPopup.getVisibility() != View.GONE) {
            mHandler.removeCallbacks(mHide);
            Animation anim = AnimationUtils.loadAnimation(mActivity.get(),
                    R.anim.slide_down);
            mCheckinPopup.startAnimation(anim);
            mCheckinPopup.setVisibility(View.GONE);
        }
    }
}
