package com.brataro.adfairs.expoxxi.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.Application;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackerUtils {

    public static final String TAB_INFO = "tab_info";
    public static final String TAB_DISCOUNTS = "tab_discounts";
    public static final String TAB_FILES = "tab_files";
    public static final String OPEN_EXHIBITOR_DETAILS = "exhibitor_details = ";

    public static final String SEARCH_EXHIBITORS = "search_exhibitors";
    public static final String CAT_ACTION = "category_action";
    public static final String LIKE = "like";

    public static final String FOLLOW = "follow";
    public static final String REMINDER = "reminder";

    public static final String CONTACT_FIELD_CLICKED = "contact_field_clicked";
    public static final String WWW = "www";
    public static final String PHONE = "phone";

    public static final String NAVIGATION = "navigate";

    public static final String QR_CODE_SCANNED = "qr_code_scanned";
    /**
     * EVENT holds the same text as EXHIBITOR, so event and exhibitor hits cannot be told apart by
     * this constant.
     */
    public static final String EVENT = "exhibitor";
    public static final String FAIR = "fair";
    public static final String EXHIBITOR = "exhibitor";

    /**
     * Lazily created and shared by every caller; the check below is not synchronized, so two
     * threads may each build a tracker on first use.
     */
    private static Tracker mTracker;

    public static Tracker getDefaultTracker() {
        if (mTracker == null) {
            Context context = Application.getContext();
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // Tracker settings come from the R.xml.tracker resource; the setters that follow
            // override the ids and names in code.
            mTracker = analytics.newTracker(R.xml.tracker);
            mTracker.setAppId("XXX Targi edukacyjne XXX");
            // This screen name stays on the tracker until sendScreenName replaces it, and then
            // applies to every later hit.
            mTracker.setScreenName("111 TARGI EDU 111");
            mTracker.setAppName(context.getString(R.string.app_name));

        }
        return mTracker;
    }

    /**
     * Sends an event to tracker with no label
     *
     * @param category - Event category
     * @param action   - Event action
     */
    public static void postTrackerEvent(String category, String action) {
        // An empty label is skipped below, so the event goes out with no label at all.
        postTrackerEvent(category, action, "");
    }

    /**
     * Sends an event to tracker
     *
     * @param category - Event category
     * @param action   - Event action
     * @param label    - Event label
     */
    public static void postTrackerEvent(String category, String action, String label) {
        Tracker googleTracker = TrackerUtils.getDefaultTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        // Empty or null parts are left unset rather than sent as empty strings.
        if (!TextUtils.isEmpty(category))
            eventBuilder.setCategory(category);
        if (!TextUtils.isEmpty(action))
            eventBuilder.setAction(action);
        if (!TextUtils.isEmpty(label))
            eventBuilder.setLabel(label);

        googleTracker.send(eventBuilder.build());
    }

    /**
     * Sends a page view event to tracker with given  name
     *
     * @param name - screen name
     */
    public static void sendScreenName(String name) {
        // A null or empty name sends nothing, which also covers a null context or class from
        // getTrackerScreenName.
        if (!TextUtils.isEmpty(name)) {
            Tracker tracker = getDefaultTracker();
            // Set screen name.
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Sends a page view event to Google Analytics tracker
     *
     * @param aFragment Fragment displayed on the screen
     */
    public static void sendScreenName(Fragment aFragment) {
        if (aFragment != null) {
            // getContext() is null for a detached fragment; the name is then empty and no hit is
            // sent.
            String currentScreen = getTrackerScreenName(aFragment.getContext(), aFragment.getClass());
            sendScreenName(currentScreen);
        }
    }

    /**
     * Sends a page view event to Google Analytics tracker
     *
     * @param activity Activity displayed on the scren
     */
    public static void sendScreenName(Activity activity) {
        if (activity != null) {
            String currentScreen = getTrackerScreenName(activity, activity.getClass());
            sendScreenName(currentScreen);
        }
    }

    /**
     * Gives unique screen name for current screen
     *
     * @param context - application context
     * @param type    - class of current screen
     * @return - screen name
     */
    public static String getTrackerScreenName (Context context, Class type) {
        String screenName = "";
        if (context != null && type != null) {
            // Example: package "a.b" and class MainActivity give "a.b.MainActivity".
            screenName = context.getPackageName() + "." + type.getSimpleName();
        }

        return screenName;
    }

    /**
     * Posts a event when User is browsing an exhibitor
     */
    public static void openExhibitorDetails(long fairId, long exhibitorId) {
        // Example: fair 5, exhibitor 9 gives category "<package>.fair.5.category_action" and
        // action "exhibitor_details = 9".
        String category = getFairInfo(fairId) + "." + CAT_ACTION;
        String action = OPEN_EXHIBITOR_DETAILS + exhibitorId;
        postTrackerEvent(category, action);
    }

    /**
     * Posts when exhibitor is liked or not
     */
    public static void setExhibitorLikeState(long fairId, long exhibitorId, boolean isLiked) {
        String category = getExCategory(fairId, exhibitorId);
        postTrackerEvent(category, LIKE, Boolean.toString(isLiked));
    }

    /**
     * Posts when user clicks one of exhibitor's contact fields
     */
    public static void postExhibitorContactClick(long fairId, long exhibitorId, String contact) {
        String category = getExCategory(fairId, exhibitorId);
        postTrackerEvent(category, CONTACT_FIELD_CLICKED, contact);
    }

    /**
     * Post when user clicks on exhibitor's navigation label
     */
    public static void postExhibitorContentNavi(long fairId, long exhibitorId, String label) {
        String category = getExCategory(fairId, exhibitorId);
        postTrackerEvent(category, NAVIGATION, label);
    }

    /**
     * Posts when user enters exhibitor search query
     */
    public static void postExhibitorSearch(long fairID, String phrase) {
        // This category uses "fair = id", unlike the "<package>.fair.id" form built by
        // getFairInfo.
        String category = FAIR + " = " + fairID;
        postTrackerEvent(category, SEARCH_EXHIBITORS, phrase);
    }

    /**
     * Posts when user chooses a specific fair and sets followed state for a proper fair in "My fair" panel
     * @param fairId - fair ID
     * @param status - current fair push setting
     */
    public static void postFairPushSettings(long fairId, boolean status) {
        String category = FAIR + " = " + fairId;
        postTrackerEvent(category, FOLLOW, Boolean.toString(status));
    }

    /**
     * Posts when user scans an exhibitor QR code
     */
    public static void postQrScanned(long fairId, long exhibitorId) {
        String category = getExCategory(fairId, exhibitorId);
        postTrackerEvent(category, QR_CODE_SCANNED);
    }

    /**
     * Posts when user sets a remainder for Event
     */
    public static void postEventReminder(long fairId, long eventId, boolean isReminded) {
        // isReminded is sent as the label, so setting and clearing a reminder post different events.
        String category = getEventCategory(fairId, eventId);
        postTrackerEvent(category, REMINDER, Boolean.toString(isReminded));
    }

    /**
     * Creates an exhibitor category string
     */
    public static String getExCategory(long fairdId, long exhibitorId) {
        String fair = getFairInfo(fairdId);
        return fair + "." + EXHIBITOR + "." + exhibitorId;
    }

    /**
     * Creates an event category string
     */
    public static String getEventCategory(long fairdId, long eventId) {
        String fair = getFairInfo(fairdId);
        // Uses the exhibitor segment, so an event id and an exhibitor id with the same number
        // produce the same category.
        return fair + "." + EXHIBITOR + "." + eventId;
    }

    /**
     * Creates a fair info string
     */
    public static String getFairInfo(long fairId) {
        Context context = Application.getContext();
        // Relies on Application.getContext() being set; a null context throws here.
        return context.getPackageName() + "." + FAIR + "." + fairId;
    }

}
