/*
 * Shows the attachments of one check-in, or of every check-in of a fair, in four tabbed pages:
 * all, photos, notes and contacts. On each resume it registers on the bus and runs
 * LoadCheckinAttachmentsRunnable on the shared executor. The resulting AttachmentsLoadedEvent is
 * cached, the All tab gets its count, and an AttachmentsRefreshEvent makes each page fragment pull
 * its list again through getAttachments. A tap opens the gallery or an editor. A long press
 * remembers the attachment and shows DeleteDialog, and a confirmed delete reloads once the deleted
 * event arrives.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.CheckinAttachment;
import com.brataro.adfairs.expoxxi.model.CheckinContact;
import com.brataro.adfairs.expoxxi.model.CheckinImage;
import com.brataro.adfairs.expoxxi.model.CheckinNote;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.bus.AttachmentsLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.AttachmentsRefreshEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinAttachmentDeletedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class AttachmentsActivity extends BaseActivity implements AttachmentsFragment.AttachmentsProvider, AttachmentsFragment.AttachmentClickedListener, DeleteDialog.DeleteDialogCallback {

    public static final String CHECKIN_DB_KEY = "checkin_db_key";
    public static final String FAIR_KEY = "fair_key";

    /**
     * These indices are both tab positions and the section numbers fragments pass back to
     * getAttachments and the click callbacks.
     */
    public static final int PAGE_ALL = 0;
    public static final int PAGE_PHOTOS = 1;
    public static final int PAGE_NOTES = 2;
    public static final int PAGE_CONTACTS = 3;
    public static final int PAGES_COUNT = 4;


    private ActionBar mActionBar;

    @InjectView(R.id.tabs)
    protected TabLayout mTabs;
    @InjectView(R.id.pager)
    protected ViewPager mViewPager;

    private PagerAdapter mSectionsPagerAdapter;
    private Checkin mCheckin;
    private long mFairId;
    /**
     * Null until the first AttachmentsLoadedEvent; until then getAttachments returns empty lists
     * and the All tab shows no count.
     */
    private AttachmentsLoadedEvent mAttachments;

    private Handler mHandler = new Handler();

    /**
     * Set by a long press and read by onDelete, because the dialog callback carries no attachment;
     * cleared on cancel, on resume and after a deletion.
     */
    private CheckinAttachment mAttachmentToDelete = null;

    public static void start(Context context, long fairId, long checkinDbId) {
        if (context != null) {
            Intent attachmentsActivity = new Intent(context, AttachmentsActivity.class);
            attachmentsActivity.putExtra(FAIR_KEY, fairId);
            attachmentsActivity.putExtra(CHECKIN_DB_KEY, checkinDbId);
            context.startActivity(attachmentsActivity);
        }
    }

    /**
     * Leaves out the check-in key, so onCreate keeps mCheckin null and the screen loads and titles
     * every attachment of the fair.
     */
    public static void startAll(Context context, long fairId) {
        if (context != null) {
            Intent attachmentsActivity = new Intent(context, AttachmentsActivity.class);
            attachmentsActivity.putExtra(FAIR_KEY, fairId);
            context.startActivity(attachmentsActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachments_activity);

        ButterKnife.inject(this);

        Bundle args = getIntent().getExtras();
        // Without this key mCheckin stays null, which selects the all-attachments mode for the
        // title and for refreshData.
        if (args != null && args.containsKey(CHECKIN_DB_KEY)) {
            mCheckin = Checkin.getCheckin(args.getLong(CHECKIN_DB_KEY));
        }

        // -1 when the extra is missing; the value goes to the loader unchanged.
        mFairId = -1;
        if (args != null && args.containsKey(FAIR_KEY)) {
            mFairId = args.getLong(FAIR_KEY);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set up the action bar.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);

        String title;

        if (mCheckin != null) {
            title = mCheckin.getTitle();
        } else {
            title = getString(R.string.all_attachments);
        }
        mActionBar.setTitle(FontWrapper.attributedRegularString(this, title));


        mSectionsPagerAdapter = new AttachmentsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Setup tabs with view pager
        mTabs.setupWithViewPager(mViewPager);

        // Runs after setupWithViewPager has created the tabs, so their labels can be swapped for
        // icons here.
        prepareTabs();
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before refreshData starts the load means the activity is already subscribed
        // when the AttachmentsLoadedEvent arrives.
        bus.register(this);

        refreshData();

        // A delete target remembered before the pause is dropped, so a later onDelete cannot act
        // on it.
        mAttachmentToDelete = null;
    }

    @Override
    protected void onPause() {
        bus.unregister(this);

        super.onPause();
    }

    private void setTabAllText() {
        // Before the first load the count argument is a single space; with 3 loaded attachments
        // the attachments_all format gets "3".
        String count = " ";
        if (mAttachments != null) {
            count = "" + mAttachments.all.size();
        }
        String text = String.format(getString(R.string.attachments_all), count);
        mTabs.getTabAt(PAGE_ALL).setIcon(null);
        mTabs.getTabAt(PAGE_ALL).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

            default:
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }

    private void prepareTabs() {
        for (int i = 0; i < mTabs.getTabCount(); i++) {
            if (i != PAGE_ALL) {
                final Drawable icon = getDrawableForTab(i);
                // mutate keeps the filter off other users of the same drawable resource; DST_IN
                // with the semi-transparent colour keeps the icon shape but scales its alpha,
                // dimming the tab.
                icon.mutate().setColorFilter(getResources().getColor(R.color.whiteSemiTransparent), PorterDuff.Mode.DST_IN);
                mTabs.getTabAt(i).setIcon(icon);
            } else {
                // The All tab shows only text, which stays empty until setTabAllText supplies the
                // count.
                mTabs.getTabAt(i).setIcon(null);
                mTabs.getTabAt(i).setText("");
            }
        }

        mTabs.setOnTabSelectedListener(mOnTabSelectedListener);
    }

    private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            doSelect(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // dimmed icon for the unselected tab
            final Drawable icon = getDrawableForTab(tab.getPosition());
            // getDrawableForTab gives null for the All tab, so only icon tabs are dimmed and the
            // All tab is set to no icon.
            if (icon != null)
                icon.mutate().setColorFilter(getResources().getColor(R.color.whiteSemiTransparent), PorterDuff.Mode.DST_IN);
            mTabs.getTabAt(tab.getPosition()).setIcon(icon);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        // Moves the pager to the tab and restores full brightness by setting a fresh, unfiltered
        // drawable, or the count text for All.
        private void doSelect(TabLayout.Tab tab) {
            final int position = tab.getPosition();
            mViewPager.setCurrentItem(position);

            // appropriate icon and style
            switch (position) {
                case PAGE_ALL:
                    setTabAllText();
                    break;
                default:
                    mTabs.getTabAt(position).setIcon(getDrawableForTab(position));
                    mTabs.getTabAt(position).setText("");
                    break;
            }
        }
    };

    private Drawable getDrawableForTab(int position) {
        // -1 means no icon, so PAGE_ALL and any unknown position return null.
        int res = -1;

        switch (position) {
            case PAGE_PHOTOS:
                res = R.drawable.photo;
                break;
            case PAGE_NOTES:
                res = R.drawable.note;
                break;
            case PAGE_CONTACTS:
                res = R.drawable.contact;
                break;
            default:
                res = -1;
                break;
        }

        return (res != -1) ? ContextCompat.getDrawable(AttachmentsActivity.this, res) : null;
    }

    @Override
    public ArrayList<CheckinAttachment> getAttachments(int sectionNumber) {
        // A new list is built on each call, so a fragment that clears or refills it leaves the
        // cached lists in mAttachments untouched.
        ArrayList<CheckinAttachment> toRet = new ArrayList<>();

        if (mAttachments != null) {
            switch (sectionNumber) {
                case PAGE_ALL:
                    toRet.addAll(mAttachments.all);
                    break;
                case PAGE_PHOTOS:
                    toRet.addAll(mAttachments.images);
                    break;
                case PAGE_NOTES:
                    toRet.addAll(mAttachments.notes);
                    break;
                case PAGE_CONTACTS:
                    toRet.addAll(mAttachments.contacts);
                    break;
                default:
                    break;
            }
        }

        return toRet;
    }

    @Override
    public void onAttachmentClicked(int sectionNumber, CheckinAttachment attachment) {
        if (attachment instanceof CheckinImage) {
            CheckinImage image = (CheckinImage) attachment;

            // The tapped image's index becomes the gallery's start position, and the URIs go in
            // the same order; tapping the second of three photos starts the gallery at 1.
            int pos = mAttachments.images.indexOf(image);

            String[] url_photo_arr = new String[mAttachments.images.size()];
            for (int i = 0; i < mAttachments.images.size(); i++) {
                url_photo_arr[i] = mAttachments.images.get(i).uri;
            }

            PhotoGalleryActivity.start(AttachmentsActivity.this, pos, url_photo_arr);

        } else if (attachment instanceof CheckinNote) {
            // Notes and contacts open their editors by the server check-in id and the attachment
            // id.
            EditNoteActivity.startActivity(AttachmentsActivity.this, attachment.checkin.getCheckinId(), attachment.getId());
        } else if (attachment instanceof CheckinContact) {
            EditContactActivity.startActivity(AttachmentsActivity.this, attachment.checkin.getCheckinId(), attachment.getId());
        }
    }

    @Override
    public void onAttachmentLongClicked(int sectionNumber, CheckinAttachment attachment) {
        mAttachmentToDelete = attachment;

        DeleteDialog deleteDialog = DeleteDialog.newInstance(R.string.attachment_delete_dialog_message);
        deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
    }

    @Override
    public void onDelete() {
        // The list is not changed here; it reloads only when a CheckinAttachmentDeletedEvent
        // reaches onAttachmentDeleted.
        ExecutorProvider.getInstance().execute(new DeleteCheckinAttachmentRunnable(mAttachmentToDelete));
    }

    @Override
    public void onCancel() {
        mAttachmentToDelete = null;
    }

    private void refreshData() {
        if (mCheckin != null) {
            // The scoped load uses the check-in's getId, whereas the editors above are given
            // getCheckinId.
            ExecutorProvider.getInstance().execute(new LoadCheckinAttachmentsRunnable(mFairId, mCheckin.getId()));
        } else {
            ExecutorProvider.getInstance().execute(new LoadCheckinAttachmentsRunnable(mFairId));
        }
    }

    @Subscribe
    public void onAttachmentsLoadedEvent(final AttachmentsLoadedEvent attachmentsLoadedEvent) {
        // Cached before the refresh event is posted, because each fragment answers that event by
        // calling getAttachments, which reads mAttachments.
        mAttachments = attachmentsLoadedEvent;

        setTabAllText();

        BusProvider.getInstance().post(new AttachmentsRefreshEvent());
    }

    @Subscribe
    public void onAttachmentDeleted(CheckinAttachmentDeletedEvent event) {
        // Reloads the whole set instead of removing the item locally, so every page and the All
        // count stay consistent.
        refreshData();

        mAttachmentToDelete = null;
    }
}
