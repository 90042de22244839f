/*
 * Reads and writes the app's settings through static methods that each fetch the default
 * SharedPreferences for the given context and save with apply(), so the next read sees a new value
 * at once while the disk write happens later. Keys that are absent fall back to -1 for ids, to ""
 * or false, or to the caller's default for the fair list language. The business card is kept as
 * five strings behind a saved flag, and the inner class QrData carries it in and out.
 */
package com.brataro.adfairs.expoxxi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.activities.Application;
import com.brataro.adfairs.expoxxi.model.FairEvent;

/**
 * The app's settings, all kept in the default SharedPreferences. The current fair id is the long
 * "fair_id", which QrScannerActivity also reads there directly; -1 means no fair.
 */
public class PreferenceTools {

    /**
     * Stored values are found by these key strings, so changing one leaves values saved earlier
     * unread.
     */
    private static final String FAIR_ID = "fair_id";
    private static final String DEMO_FAIR_ID = "demo_fair_id";
    private static final String LAST_SYSTEM_LANGUAGE = "last_system_language";
    private static final String FAIR_LIST_REQUESTED_LANGUAGE = "fair_list_requested_language";
    private static final String TUTORIAL_WAS_WATCHED = "tutorial_was_watched";
    /**
     * The full key is this prefix plus the flag's enum name, e.g. qr_info_flag_SCAN_INFO, so
     * renaming a constant makes its flag read false again.
     */
    private static final String QR_INFO_FLAG_PREFIX = "qr_info_flag_";

    private static final String CARD_SAVED = "business_card_saved";
    private static final String CARD_FIRST_NAME = "business_card_first_name";
    private static final String CARD_LAST_NAME = "business_card_last_name";
    private static final String CARD_EMAIL = "business_card_email";
    private static final String CARD_PHONE_NUMBER = "business_card_phone_number";
    private static final String CARD_WEBSITE = "business_card_website";

    /**
     * Default for both the fair id and the demo fair id while none has been stored.
     */
    private static final long NO_ID = -1L;

    /**
     * The info popups of the QR scanner; each is shown until the user closes it once.
     */
    public enum QrInfoFlag {
        SCAN_INFO, FIND_LOCATION_INFO, NAVIGATION_INFO
    }

    /**
     * The user's business card, encoded in the QR code of BusinessCardActivity.
     */
    public class QrData {
        public String firstName;
        public String lastName;
        public String email;
        public String phoneNumber;
        public String website;

        /**
         * Null parts count as "" and trim drops the joining space, so first name "X" with a null
         * last name gives "X", not "X ".
         */
        public String fullName() {
            return (nullToEmpty(firstName) + " " + nullToEmpty(lastName)).trim();
        }

        /**
         * True only when all five fields are null or empty; a card with just a website is not
         * empty.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) && TextUtils.isEmpty(email)
                    && TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(website);
        }
    }

    public PreferenceTools() {
    }

    /**
     * QrData is not static, so it can only be created through an instance; getBusinessCard builds
     * a throwaway one for this.
     */
    public QrData qrData() {
        return new QrData();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static long getFairID(Context context) {
        return prefs(context).getLong(FAIR_ID, NO_ID);
    }

    public static void setFairID(Context context, long fairId) {
        prefs(context).edit().putLong(FAIR_ID, fairId).apply();
    }

    public static long getDemoFairID(Context context) {
        return prefs(context).getLong(DEMO_FAIR_ID, NO_ID);
    }

    public static void setDemoFairID(Context context, long demoFairId) {
        prefs(context).edit().putLong(DEMO_FAIR_ID, demoFairId).apply();
    }

    /**
     * Returns "" before the first save.
     */
    public static String getLastSystemLanguage(Context context) {
        return prefs(context).getString(LAST_SYSTEM_LANGUAGE, "");
    }

    public static void setLastSystemLanguage(Context context, String language) {
        prefs(context).edit().putString(LAST_SYSTEM_LANGUAGE, language).apply();
    }

    /**
     * Returns defaultLanguage until a language has been stored.
     */
    public static String getFairListRequestedLanguage(Context context, String defaultLanguage) {
        return prefs(context).getString(FAIR_LIST_REQUESTED_LANGUAGE, defaultLanguage);
    }

    public static void setFairListRequestedLanguage(Context context, String language) {
        prefs(context).edit().putString(FAIR_LIST_REQUESTED_LANGUAGE, language).apply();
    }

    public static void setTutorialWasWatched(Context context, boolean watched) {
        prefs(context).edit().putBoolean(TUTORIAL_WAS_WATCHED, watched).apply();
    }

    /**
     * True once the given info popup has been closed.
     */
    public static boolean getQrInfoFlag(Context context, QrInfoFlag flag) {
        return prefs(context).getBoolean(QR_INFO_FLAG_PREFIX + flag.name(), false);
    }

    public static void setQrInfoFlag(Context context, QrInfoFlag flag, boolean value) {
        prefs(context).edit().putBoolean(QR_INFO_FLAG_PREFIX + flag.name(), value).apply();
    }

    /**
     * Returns null while no card has been saved.
     */
    public static QrData getBusinessCard(Context context) {
        SharedPreferences prefs = prefs(context);
        // The flag decides whether a card exists, not the fields, so a saved card whose fields are
        // all empty still comes back as a non-null QrData.
        if (!prefs.getBoolean(CARD_SAVED, false)) {
            return null;
        }
        QrData data = new PreferenceTools().qrData();
        // A field missing from the store reads back as "", never null.
        data.firstName = prefs.getString(CARD_FIRST_NAME, "");
        data.lastName = prefs.getString(CARD_LAST_NAME, "");
        data.email = prefs.getString(CARD_EMAIL, "");
        data.phoneNumber = prefs.getString(CARD_PHONE_NUMBER, "");
        data.website = prefs.getString(CARD_WEBSITE, "");
        return data;
    }

    /**
     * data must not be null; a null field goes to putString, which removes that key, so it later
     * reads back as "" while the saved flag stays true.
     */
    public static void setBusinessCard(Context context, QrData data) {
        prefs(context).edit()
                .putBoolean(CARD_SAVED, true)
                .putString(CARD_FIRST_NAME, data.firstName)
                .putString(CARD_LAST_NAME, data.lastName)
                .putString(CARD_EMAIL, data.email)
                .putString(CARD_PHONE_NUMBER, data.phoneNumber)
                .putString(CARD_WEBSITE, data.website)
                .apply();
    }

    /**
     * Answers from the status of the stored fair, whose allExhibitorsDownloaded is set by
     * ExhibitorsHelper when the last exhibitors page has arrived. False when no fair is stored.
     */
    public static boolean areAllExhibitorsDownloadedForCurrentFair() {
        Context context = Application.getContext();
        // With no application context the answer is false.
        if (context == null) {
            return false;
        }
        FairEvent fair = FairEvent.getFairEvent(getFairID(context));
        // A missing fair or a missing status both give false.
        return fair != null && fair.status != null && fair.status.allExhibitorsDownloaded;
    }
}
