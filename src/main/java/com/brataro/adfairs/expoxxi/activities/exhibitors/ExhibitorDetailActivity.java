/*
 * Shows one exhibitor's profile. It looks the exhibitor up from intent extras, then fills the
 * header, tags, description, contact and social views, and switches between the info, discount and
 * file tabs by checking one tab and showing only its content view. Every view-filling method reads
 * the exhibitor field, so loadData must succeed before setUpView runs. Between onResume and
 * onPause the activity listens on the Otto bus and for download-complete broadcasts; checkin,
 * deletion, attachment and photo events refresh the favourite state or the attachment rows. The
 * options menu toggles the favourite, opens the route on the map, VIP messaging or the attachment
 * screen.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.velvaza.secretsauce.views.CheckableLinearLayout;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.PhotoTaker;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.AttachmentsActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.DeleteDialog;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.Contact;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorAttachment;
import com.brataro.adfairs.expoxxi.model.ExhibitorVIP;
import com.brataro.adfairs.expoxxi.utils.AlertTools;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;
import com.brataro.adfairs.expoxxi.utils.bus.AttachmentDownloadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinAttachmentSavedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinDeletedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinPerformedEvent;
import com.brataro.adfairs.expoxxi.utils.notifications.DiscountNoti;
import com.brataro.adfairs.expoxxi.utils.service.DownloadsBroadcastReceiver;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own DeleteDialog callback, so onDelete and onCancel receive the answer to the
 * remove-favourite prompt. It also handles clicks on the rows built by the attachments adapter.
 */
public class ExhibitorDetailActivity extends BaseActivity implements PhotoTaker, DeleteDialog.DeleteDialogCallback,
        ExhibitorAttachmentsSemiAdapter.OnAttachmentClickListener {

    @InjectView(R.id.promotedLogoImageView)
    CircleLogoView exhibitorLogoClv;
    @InjectView(R.id.promotedTitleTextView)
    TextView exhibitorTitleTv;

    @InjectView(R.id.promotedLocationTextView)
    TextView promotedLocationTextView;
    @InjectView(R.id.promotedCoverImage)
    ImageView promotedCoverImage;

    @InjectView(R.id.exhibitor_tab_info)
    CheckableLinearLayout infoTabChll;
    @InjectView(R.id.exhibitor_tab_discounts)
    CheckableLinearLayout discountsTabChll;
    @InjectView(R.id.exhibitor_tab_files)
    CheckableLinearLayout filesTabChll;
    /**
     * Filled by createTabsList in the fixed order info, discounts, files. selectProperTab walks
     * this list, so a tab left out here would never be checked, unchecked, shown or hidden.
     */
    private List<CheckableLinearLayout> tabsList;

    @InjectView(R.id.exhibitor_details_tags_container_fl)
    FlowLayout tagsContainerFl;

    @InjectView(R.id.exhibitor_details_desc_header_tv)
    View exhibitorAboutHeader;
    @InjectView(R.id.exhibitor_details_desc_tv)
    TextView exhibitorAboutTv;

    @InjectView(R.id.exhibitor_details_contacts_header_tv)
    View exhibitorContactHeader;
    @InjectView(R.id.exhibitor_details_www_tv)
    TextView exhibitorWwwTv;
    @InjectView(R.id.exhibitor_details_phone_tv)
    TextView exhibitorPhoneTv;
    @InjectView(R.id.exhibitor_details_address_tv)
    TextView exhibitorAddressTv;

    @InjectView(R.id.exhibitor_details_socials_header_tv)
    View exhibitorSocialHeader;

    @InjectView(R.id.exhibitor_details_socials_container)
    LinearLayout exhibitorSocialsContainer;

    @InjectView(R.id.exhibitor_info_tab_content)
    View exhibitorInfoTabContent;
    @InjectView(R.id.exhibitor_discount_tab_content)
    View exhibitorDiscountTabContent;
    @InjectView(R.id.exhibitor_files_tab_content)
    LinearLayout exhibitorFilesTabContent;

    @InjectView(R.id.exhibitor_discounts_list)
    ListView discountsListView;
    /**
     * Keyed by the tab view's id, which equals INFO_TAB, DISCOUNTS_TAB or FILES_TAB. The value is
     * the content view that selectProperTab shows for that tab.
     */
    private Map<Integer, View> contentTabsMap;

    /**
     * Null only when the id lookup in loadData fails. In that case the activity finishes and
     * onCreate returns before any other method reads this field.
     */
    private Exhibitor exhibitor;
    /**
     * Read from the FAVOURITE_ACTIVE and NAVIGATION_AVAIABLE extras, and both default to true when
     * the caller omits them.
     */
    private boolean isFavouritable;
    private boolean shouldAllowNavigation;

    public static final String EXHIBITOR_KEY = "exhibitor_id";
    public static final String EXHIBITOR_SERVER_KEY = "exhibitor_server_id";
    public static final String FAVOURITE_ACTIVE = "favourite";
    public static final String NAVIGATION_AVAIABLE = "NAVIGATION_AVAIABLE";
    public static final String SCROLL_TO_DISCOUNTS = "scroll_to_discounts";
    public static final String TAG = "ExhibitorDetail TestD";
    public static final int REQUEST_IMAGE_CAPTURE = 10;
    /**
     * The tab constants are the tab views' own resource ids. That lets a clicked view's getId()
     * feed the switch statements and the content map directly.
     */
    public static final int INFO_TAB = R.id.exhibitor_tab_info;
    public static final int DISCOUNTS_TAB = R.id.exhibitor_tab_discounts;
    public static final int FILES_TAB = R.id.exhibitor_tab_files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_details);
        // Must follow setContentView, because every injected lookup searches the inflated layout.
        // Until this call all the view fields are null.
        ButterKnife.inject(this);
        setUpToolbarForBackBtn("");
        loadData(savedInstanceState);
        if (exhibitor == null) {
            // loadData already finished the activity
            return;
        }
        // Both setUpView and the tracker calls below dereference exhibitor, which is why the null
        // check returns first.
        setUpView();
        AdfairsTracker.getInstance().exhibitorProfileOpened(mFairEvent.fairEventID, exhibitor.exhibitorID);
        TrackerUtils.openExhibitorDetails(mFairEvent.fairEventID, exhibitor.exhibitorID);
        // The bus and receiver are created here and only registered in onResume, which always runs
        // after onCreate, so neither is null at registration.
        bus = BusProvider.getInstance();
        downloadsBroadcastReceiver = new DownloadsBroadcastReceiver(bus);
    }

    @Override
    public void setUpToolbarForBackBtn(String title) {
        super.setUpToolbarForBackBtn(title);
        // Zero elevation makes the toolbar cast no shadow.
        ViewCompat.setElevation(toolbar, ViewUtils.convertDpToPixel(0.0f, this));
    }

    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exhibitor_details, menu);
        // Keeps the menu so setUpMenuItemState can retitle the favourite item later. Before this
        // callback runs the field is null and that method does nothing.
        this.menu = menu;
        setUpMenuItemState();
        menu.findItem(R.id.exhibitor_write_msg).setVisible(isVipMessageActive(exhibitor.getVIPs()));
        menu.findItem(R.id.exhibitor_add_favorite).setVisible(isFavouritable);
        menu.findItem(R.id.exhibitor_show_rout).setVisible(shouldAllowNavigation);
        return super.onCreateOptionsMenu(menu);
    }

    private void setUpView() {
        // Must run before selectProperTab, which iterates tabsList and reads contentTabsMap.
        createTabsList();
        // The screen starts on the info tab. With the SCROLL_TO_DISCOUNTS extra it switches only
        // after loadDiscounts, so prepareListview finds a filled adapter.
        selectProperTab(INFO_TAB);
        ViewUtils.manageLogo(exhibitor, exhibitorLogoClv);
        ViewUtils.setText(exhibitorTitleTv, exhibitor.title);
        ViewUtils.setText(promotedLocationTextView, exhibitor.getLocationString(this));
        ImageLoader.getInstance().displayImage(exhibitor.coverURL, promotedCoverImage);
        loadTags();
        loadDescription();
        loadContactInfo();
        loadSocialMediaLinks();
        setupLikeState();
        loadDiscounts();
        if (shouldSwithToDiscountsTab) {
            selectProperTab(DISCOUNTS_TAB);
        }
    }

    private void loadFileAttachments() {
        // Built the first time the files tab is selected and reused afterwards. The attachment
        // rows for this exhibitor are therefore read once per activity instance.
        if (attachmentsAdapter == null) {
            attachmentsAdapter = new ExhibitorAttachmentsSemiAdapter(exhibitorFilesTabContent, this, this);
            attachmentsAdapter.setData(ExhibitorAttachment.getByExhibitorDbId(exhibitor.getId()));
        }
    }

    private void loadDescription() {
        // A null or empty description hides both the header and the text.
        final boolean hasDescription = !TextUtils.isEmpty(exhibitor.getDescription());
        ViewUtils.setText(exhibitorAboutTv, exhibitor.getDescription());
        ViewUtils.showView(exhibitorAboutHeader, hasDescription);
        ViewUtils.showView(exhibitorAboutTv, hasDescription);
    }

    private void loadContactInfo() {
        final Contact contact = exhibitor.contact();
        final boolean isContactSet = contact != null;
        // When contact is null the three contact TextViews are left untouched, keeping their
        // layout visibility, and only the header is hidden.
        if (isContactSet) {
            ViewUtils.setTextForViewOrHideIt(exhibitorWwwTv, contact.getWebsite());
            ViewUtils.setTextForViewOrHideIt(exhibitorAddressTv, contact.getAddress());
            ViewUtils.setTextForViewOrHideIt(exhibitorPhoneTv, contact.getPhoneNumber());
        }
        // The null check short-circuits first, so hasAnyContactData is never called on a null
        // contact.
        ViewUtils.showView(exhibitorContactHeader, isContactSet && contact.hasAnyContactData());
    }

    private void loadSocialMediaLinks() {
        // The social header is hidden and the container left empty when the exhibitor has no
        // links.
        final boolean hasLinks = exhibitor.hasLinks();
        ViewUtils.showView(exhibitorSocialHeader, hasLinks);
        if (hasLinks) {
            ExhibitorLinksSemiAdapter.creteAndLodLinks(exhibitorSocialsContainer, this, exhibitor);
        }
    }

    private void loadDiscounts() {
        // Creates a fresh adapter on each call. setUpView calls this once per activity.
        discountsAdapter = new ExhibitorDiscountsAdapter(this);
        discountsListView.setAdapter(discountsAdapter);
        discountsAdapter.setData(exhibitor);
    }

    private void prepareListview() {
        // The list height is fixed up only when there are discounts. The 200 ms delay lets the
        // just-shown tab content lay out its rows before they are measured.
        if (discountsAdapter != null && !discountsAdapter.isEmpty()) {
            discountsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.velvaza.secretsauce.utils.ViewUtils.setListViewHeightBasedOnChildren(discountsListView);
                }
            }, 200);
        }
    }

    private void loadTags() {
        LayoutInflater inflater = LayoutInflater.from(this);
        boolean hasTags = false;
        // Each non-empty tag is inflated without attaching, so it gets the flow layout's params,
        // formatted through tag_value and added. Empty entries are skipped, and if none remain the
        // whole container is hidden.
        for (final String tagWrapper : exhibitor.getTagsWithExtraCategories()) {
            if (!TextUtils.isEmpty(tagWrapper)) {
                final TextView tagView = (TextView) inflater.inflate(R.layout.tag_item_layout, tagsContainerFl, false);
                tagView.setText(getString(R.string.tag_value, tagWrapper));
                tagsContainerFl.addView(tagView);
                hasTags = true;
            }
        }
        ViewUtils.showView(tagsContainerFl, hasTags);
    }

    private void createTabsList() {
        tabsList = new ArrayList<>();
        tabsList.add(infoTabChll);
        tabsList.add(discountsTabChll);
        tabsList.add(filesTabChll);
        contentTabsMap = new HashMap<>();
        contentTabsMap.put(INFO_TAB, exhibitorInfoTabContent);
        contentTabsMap.put(DISCOUNTS_TAB, exhibitorDiscountTabContent);
        contentTabsMap.put(FILES_TAB, exhibitorFilesTabContent);
    }

    private boolean shouldSwithToDiscountsTab;

    private void loadData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // A fair_id extra, when present, is saved to preferences before the exhibitor lookup.
        if (bundle != null && bundle.containsKey("fair_id")) {
            PreferenceTools.setFairID(this, bundle.getLong("fair_id"));
        }
        // Absent extras become -1. For example, a caller passing only EXHIBITOR_SERVER_KEY = 42
        // gives id -1 and serverId 42 to the lookup.
        long id = getIntent().getLongExtra(EXHIBITOR_KEY, -1);
        long serverId = getIntent().getLongExtra(EXHIBITOR_SERVER_KEY, -1);
        exhibitor = Exhibitor.getExhibitorByIdOrServerId(id, serverId);
        isFavouritable = getIntent().getBooleanExtra(FAVOURITE_ACTIVE, true);
        shouldAllowNavigation = getIntent().getBooleanExtra(NAVIGATION_AVAIABLE, true);
        shouldSwithToDiscountsTab = getIntent().getBooleanExtra(SCROLL_TO_DISCOUNTS, false);
        // finish() does not stop onCreate, so onCreate checks exhibitor again and returns early.
        if (exhibitor == null) {
            finish();
        }
    }

    private boolean isVipMessageActive(List<ExhibitorVIP> vips) {
        // True only for a premium or promoted exhibitor with at least one VIP entry. A null or
        // empty list gives false.
        return (exhibitor.isPremium || exhibitor.isPromoted) && vips != null && vips.size() > 0;
    }

    private List<Discount> mDiscounts;
    private Bus bus;
    private BroadcastReceiver downloadsBroadcastReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar stays fully transparent while the screen is in front and is made opaque
        // again in onPause.
        setToolbarAlpha(toolbar, ALPHA_NONE);
        // Active discounts are re-read on every resume. DiscountNoti uses them when the favourite
        // state changes.
        mDiscounts = Discount.getActiveByExhibitor(exhibitor.fairID, exhibitor.getId());
        // Each registration here is undone in onPause. Unregistering a receiver that was never
        // registered throws, so the two methods must stay paired.
        bus.register(this);
        registerReceiver(downloadsBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Redraws the favourite badge and menu title from exhibitor.isFavourite, picking up
        // changes made while paused.
        setupLikeState();
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        setToolbarAlpha(toolbar, ALPHA_FULL);
        unregisterReceiver(downloadsBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.exhibitor_add_favorite:
                onCheckinClick();
                break;
            case R.id.exhibitor_show_rout:
                showMapActivity();
                break;
            case R.id.exhibitor_write_msg:
                callVipMessageActivity();
                break;
            case R.id.exhibitor_attachments:
                // Attachments are linked to this exhibitor's checkin when one exists. Otherwise -1
                // is passed as the checkin id.
                Checkin checkinByExhibitor = Checkin.getCheckinByExhibitor(exhibitor.getId());
                long checkinIdToUploadAttachmentsFor = -1;
                if (checkinByExhibitor != null) {
                    checkinIdToUploadAttachmentsFor = checkinByExhibitor.getCheckinId();
                }
                AttachmentsActivity.start(this, exhibitor.fairID, checkinIdToUploadAttachmentsFor);
                break;
        }
        // Every case, including home after finish, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void showMapActivity() {
        // Without a stand there is nothing to route to, so a toast is shown instead.
        if (exhibitor.getStand() != null) {
            final Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity and drops the activities above it. The
            // venue id and navigate flag are delivered with it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("venueID", exhibitor.getStand().venueID);
            intent.putExtra("navigate", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.exhibitor_detail_exhibitor_no_stand, Toast.LENGTH_LONG).show();
        }
    }

    private void callVipMessageActivity() {
        Intent vipMessageIntent = new Intent(this, VipMessageActivity.class);
        // These extra keys differ from this class's own constants and must match what
        // VipMessageActivity reads.
        vipMessageIntent.putExtra("exhibitor_server_key", exhibitor.exhibitorID);
        vipMessageIntent.putExtra("fair_key", exhibitor.fairID);
        startActivity(vipMessageIntent);
    }

    private void onCheckinClick() {
        // A non-favourite exhibitor gets a checkin attempt. A favourite one asks for confirmation
        // first, and removal happens only through onDelete.
        if (!exhibitor.isFavourite) {
            tryToPerformCheckin(exhibitor);
        } else {
            showCheckinPopup(null);
            final DeleteDialog deleteDialog = DeleteDialog.newInstance(R.string.remove_favourite_exhibitor);
            deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
        }
    }

    @Override
    public void handleSuccessfulCheckin(Checkin checkin) {
        super.handleSuccessfulCheckin(checkin);
        DiscountNoti.handleNotifications(this, mDiscounts, exhibitor, mFairEvent);
        setupLikeState();
        TrackerUtils.setExhibitorLikeState(mFairEvent.fairEventID, exhibitor.exhibitorID, true);
    }

    private ExhibitorDiscountsAdapter discountsAdapter;
    private ExhibitorAttachmentsSemiAdapter attachmentsAdapter;

    private void setupLikeState() {
        exhibitorLogoClv.setFavoritesIconVisible(exhibitor.isFavourite, true);
        setUpMenuItemState();
    }

    private void setUpMenuItemState() {
        // Called from onCreate and onResume, possibly before onCreateOptionsMenu, so a missing
        // menu or item is skipped.
        if (menu != null) {
            MenuItem fav = menu.findItem(R.id.exhibitor_add_favorite);
            if (fav != null) {
                fav.setTitle(exhibitor.isFavourite ? R.string.menu_exhibitors_remove_from_favorite : R.string.menu_exhibitors_add_to_favorite);
            }
        }
    }

    @Override
    public void onDelete() {
        // Runs only after the user confirms in DeleteDialog. The UI update follows later through
        // onCheckinDeleted.
        deleteCheckinFromServer(exhibitor);
    }

    @Override
    public void onCancel() {
    }

    @OnClick({R.id.exhibitor_tab_info, R.id.exhibitor_tab_discounts, R.id.exhibitor_tab_files})
    public void onTabClick(CheckableLinearLayout v) {
        switch (v.getId()) {
            case R.id.exhibitor_tab_info:
                TrackerUtils.postExhibitorContentNavi(mFairEvent.fairEventID, exhibitor.exhibitorID, "tab_info");
                break;
            case R.id.exhibitor_tab_discounts:
                TrackerUtils.postExhibitorContentNavi(mFairEvent.fairEventID, exhibitor.exhibitorID, "tab_discounts");
                break;
            case R.id.exhibitor_tab_files:
                TrackerUtils.postExhibitorContentNavi(mFairEvent.fairEventID, exhibitor.exhibitorID, "tab_files");
                break;
        }
        selectProperTab(v.getId());
    }

    /**
     * Checks and shows exactly the matching tab and hides the other two. For DISCOUNTS_TAB, info
     * and files are unchecked and hidden, discounts is checked and shown, and then prepareListview
     * runs.
     */
    private void selectProperTab(int selectedId) {
        for (CheckableLinearLayout tab : tabsList) {
            int id = tab.getId();
            boolean check = id == selectedId;
            tab.setChecked(check);
            ViewUtils.showView(contentTabsMap.get(id), check);
        }
        // Discounts are sized and files are loaded only when their tab becomes visible.
        switch (selectedId) {
            case DISCOUNTS_TAB:
                prepareListview();
                break;
            case FILES_TAB:
                loadFileAttachments();
                break;
        }
    }

    @Subscribe
    public void onAttachmentDownloaded(AttachmentDownloadedEvent event) {
        if (attachmentsAdapter != null) {
            attachmentsAdapter.refreshAttachmentState(event.localUri);
        }
    }

    @OnClick(R.id.exhibitor_details_www_tv)
    public void onWwwClick() {
        AlertTools.showAlerOnExhibitorUrlOpen(this, exhibitor);
        TrackerUtils.postExhibitorContactClick(mFairEvent.fairEventID, exhibitor.exhibitorID, "www");
    }

    @OnClick(R.id.exhibitor_details_phone_tv)
    public void onPhoneClick() {
        AlertTools.showAlertOnExhibitorRing(this, exhibitor);
        TrackerUtils.postExhibitorContactClick(mFairEvent.fairEventID, exhibitor.exhibitorID, "phone");
    }

    @Override
    public void attachmentClick(ExhibitorAttachment attachment) {
        // Attachments open only with a valid visitor token. Without one an alert is shown instead.
        if (LoginManager.isVisitorTokenValid()) {
            downloadOrOpenAttachment(attachment);
        } else {
            AlertTools.showAlertOnAttachmentClickWithoutLogin(this);
        }
    }

    @Subscribe
    public void onCheckinPerformed(CheckinPerformedEvent event) {
        // Events without a checkin are ignored.
        if (event.checkin != null) {
            handleSuccessfulCheckin(event.checkin);
        }
    }

    @Subscribe
    public void onCheckinDeleted(CheckinDeletedEvent event) {
        // Acts only when the deleted checkin belongs to this exhibitor. It takes the event's
        // exhibitor object so later reads see its favourite flag, then redraws, recomputes
        // notifications and tracks the like as false.
        if (event.checkin != null && event.checkin.getExhibitor().equals(exhibitor)) {
            exhibitor = event.checkin.getExhibitor();
            setupLikeState();
            DiscountNoti.handleNotifications(this, mDiscounts, exhibitor, mFairEvent);
            TrackerUtils.setExhibitorLikeState(mFairEvent.fairEventID, exhibitor.exhibitorID, false);
        }
    }

    @Subscribe
    public void onPhotoSaved(CheckinAttachmentSavedEvent event) {
        // Confirms that a photo attachment was saved. The event's contents are not read.
        Toast.makeText(this, R.string.photo_saved, Toast.LENGTH_SHORT).show();
    }
}
