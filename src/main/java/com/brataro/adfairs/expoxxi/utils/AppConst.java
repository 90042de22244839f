/*
 * Gathers app-wide string keys, API paging limits, a handler delay and an update result enum used
 * across the app.
 */
package com.brataro.adfairs.expoxxi.utils;

public class AppConst {

    public final static String API = "api";
    public final static String POLICY = "/privacy";
    public static final String INTENT_REFRESH_NEWS_LIST = "adfairs.refresh_news_list";
    public static final String INTENT_CONNECTION_ERROR = "adfairs.connection_error";
    public static final String ALLOW_ALL_EXHIBITORS_GET_DATA_PREF = "allow_all_exhibitors_get_data_pref";
    public static final String FAIR_ID_EXTRA = "fair_id";
    public static final String FIRST_START_PREF = "first_start_pref";
    public static final String ADFAIRS_WEBSITE = "http://fairs-portal.example";

    /**
     * Sentinel meaning "no id"; openFair compares against it to decide whether to also open
     * exhibitor details.
     */
    public static final int EMPYT_ID = -1;
    /**
     * Page sizes for API requests; exhibitors use a larger page than other lists.
     */
    public static final int API_STANDARD_LIMIT = 50;
    public static final int API_EXHIBITORS_LIMIT = 100;
    public static final int DEFAULT_HANDLER_DELAY = 500;

    /**
     * Outcome of an update attempt, with NOT_NEEDED kept apart from SUCCESS.
     */
    public enum UpdateStatus {
        SUCCESS,
        FAILURE,
        NOT_NEEDED
    }

    public final static String SERVER_GOOGLE_CLIENT_ID = "YOUR_SERVER_GOOGLE_CLIENT_ID";
}
