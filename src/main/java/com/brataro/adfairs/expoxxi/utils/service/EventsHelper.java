/*
 * Pulls agenda events for one fair from the backend one page at a time and mirrors them into the
 * local ActiveAndroid database, in two parallel flows: exhibitor events and global events. Each
 * call fetches a single page starting from the event ID cursor stored in fair.status. It saves
 * that page and deletes server-removed events inside one transaction, then advances or resets the
 * cursor and saves the status, so repeated calls walk the whole list. Failures post
 * ConnectionErrorEvent on the bus and return false, and a finished pass posts RefreshEventsEvent.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brataro.adfairs.expoxxi.activities.Application;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorEvent;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.ExhibitorEventsResp;
import com.brataro.adfairs.expoxxi.utils.api.GlobalEventsResp;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ConnectionErrorEvent;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshEventsEvent;
import com.brataro.adfairs.expoxxi.utils.notifications.NotificationTools;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

import timber.log.Timber;

public class EventsHelper {

    /**
     * Returns true when nothing needed doing or one page was committed, and false after a null
     * response or a Retrofit error. With isUpdate false it pages through the full list until
     * allExhibitorEventsDownloaded is set. With isUpdate true it pages through events changed
     * since exhibitorEventsTimestamp, and only when isExhibitorsEventsUpdateNeeded() says so.
     */
    public static boolean downloadUpdateExhibitorEvents(FairEvent fair, boolean isUpdate) {
        Timber.d("downloadUpdateExhibitorEvents e update = %s", isUpdate);

        RetroBackendApi client = ApiClient.getRetroClient();
        // Cursor for the next page: the eventID of the last event saved by the previous call, or 0
        // to start from the beginning.
        int startId = (int) fair.status.lastExhibitorEventId;

        if ((fair.status.allExhibitorEventsDownloaded && !isUpdate)
                || (!fair.status.isExhibitorsEventsUpdateNeeded() && isUpdate)) {
            return true;
        }
        try {
            String locale = Locale.getDefault().getLanguage();
            ExhibitorEventsResp resp = null;
            if (isUpdate) {
                resp = client.getChangedExhibitorEvents(
                        fair.fairEventID,
                        fair.status.exhibitorEventsTimestamp,
                        locale,
                        startId,
                        AppConst.API_STANDARD_LIMIT);
            } else {
                resp = client.getExhibitorEventsList(fair.fairEventID, locale, startId, AppConst.API_STANDARD_LIMIT);
            }

            if (resp == null || resp.results == null) {
                Timber.e("list is null");
                BusProvider.getInstance().post(new ConnectionErrorEvent());
                return false;
            }
            // Collects the exhibitor IDs this page refers to, so the matching Exhibitor rows can
            // be loaded with one lookup.
            List<Integer> exhibitorIdsList = new LinkedList<>();

            for (ExhibitorEvent event : resp.results) {
                exhibitorIdsList.add(event.exhibitorId);
            }

            // If anything below throws, endTransaction runs without setTransactionSuccessful. The
            // saved events, the deletions and the status changes then roll back together, and the
            // stored cursor does not move.
            ActiveAndroid.beginTransaction();
            try {

            Map<Integer, Exhibitor> exhibitorMap = Exhibitor.getMap(fair.fairEventID, Exhibitor.getExhibitorsByIds(fair.fairEventID, exhibitorIdsList));

            //create ExhibitorEvents with Exhibitor object from db
            for (ExhibitorEvent event : resp.results) {
                event.fairID = fair.fairEventID;
                // An event whose exhibitorId has no stored exhibitor for this fair gets a null
                // exhibitor link.
                event.exhibitor = exhibitorMap.get(event.exhibitorId);
                event.save();
            }

            //delete deleted events
            if (resp.removed.size() > 0) {
                String queryIds = AppUtils.getQueryIds(resp.removed);
                new Delete().from(ExhibitorEvent.class).where(String.format("fairID = %s AND eventID in (%s)", fair.fairEventID, queryIds)).execute();
                // Removed event IDs are also used as notification IDs, so any agenda reminders for
                // those events are cancelled.
                cancelNotifications(resp.removed);
            }
            // On the first page of a pass, the server's last_edit_timestamp is held in the pending
            // field rather than the live one. The live exhibitorEventsTimestamp therefore changes
            // only once the pass reaches its empty page.
            if (startId == 0) {
                fair.status.exhibitorEventsTimestampUpdate = resp.last_edit_timestamp;
            }
            if (resp.results.size() > 0) {
                // Example: a page ending with eventID 120 stores 120, and the next call passes 120
                // as startId.
                fair.status.lastExhibitorEventId = resp.results.get(resp.results.size() - 1).eventID;
            }

            // An empty page ends the pass. A full download is marked complete, the pending
            // timestamp becomes the one later updates use, and the cursor resets to 0 so the next
            // pass starts from the beginning.
            if (resp.results.size() == 0) {
                if (!isUpdate) {
                    fair.status.allExhibitorEventsDownloaded = true;
                }
                // update timestamp
                fair.status.exhibitorEventsTimestamp = fair.status.exhibitorEventsTimestampUpdate;
                fair.status.lastExhibitorEventId = 0;
                BusProvider.getInstance().post(new RefreshEventsEvent());
            }
            fair.status.save();
            ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } catch (RetrofitError e) {
            e.printStackTrace();
            Timber.e("Retrofit error while downloading exhibitors events");
            BusProvider.getInstance().post(new ConnectionErrorEvent());
            return false;
        }
        Timber.d("downloadUpdateExhibitorEvents x");
        return true;
    }

    /**
     * Uses the same paging, transaction and timestamp scheme as downloadUpdateExhibitorEvents, but
     * for fair-wide events. Each event is linked to fair.status instead of to an exhibitor.
     */
    public static boolean downloadUpdateGlobalEvents(FairEvent fair, boolean isUpdate) {
        Timber.d("downloadUpdateGlobalEvents e");

        RetroBackendApi client = ApiClient.getRetroClient();
        int startId = (int) fair.status.lastGlobalId;

        if ((fair.status.allGlobalEventsDownloaded && !isUpdate) || (!fair.status.isGlobalEventsUpdateNeeded() && isUpdate)) {
            return true;
        }
        try {
            String locale = Locale.getDefault().getLanguage();
            GlobalEventsResp resp = null;
            if (isUpdate) {
                resp = client.getChangedGlobalEventsList(
                        fair.fairEventID,
                        fair.status.globalEventsTimestamp,
                        locale,
                        startId,
                        AppConst.API_STANDARD_LIMIT);
            } else {
                resp = client.getGlobalEventsList(fair.fairEventID, locale, startId, AppConst.API_STANDARD_LIMIT);
            }

            if (resp == null || resp.results == null) {
                Timber.e("list is null");
                BusProvider.getInstance().post(new ConnectionErrorEvent());
                return false;
            }
            ActiveAndroid.beginTransaction();
            try {
            for (GlobalEvent event : resp.results) {
                event.fairID = fair.fairEventID;
                event.fairStatus = fair.status;
                event.save();
            }

            //delete deleted events
            if (resp.removed.size() > 0) {
                String queryIds = AppUtils.getQueryIds(resp.removed);
                new Delete().from(GlobalEvent.class).where(String.format("fairID = %s AND eventID in (%s)", fair.fairEventID, queryIds)).execute();
                cancelNotifications(resp.removed);
            }
            if (startId == 0) {
                fair.status.globalEventsTimestampUpdate = resp.last_edit_timestamp;
            }
            if (resp.results.size() > 0) {
                fair.status.lastGlobalId = resp.results.get(resp.results.size() - 1).eventID;
            }

            if (resp.results.size() == 0) {
                if (!isUpdate) {
                    fair.status.allGlobalEventsDownloaded = true;
                }
                // update timestamp
                fair.status.globalEventsTimestamp = fair.status.globalEventsTimestampUpdate;
                fair.status.lastGlobalId = 0;

                BusProvider.getInstance().post(new RefreshEventsEvent());
            }
            fair.status.save();
            ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // Posted after every committed page, so on the last page listeners receive
            // RefreshEventsEvent twice.
            BusProvider.getInstance().post(new RefreshEventsEvent());

        } catch (RetrofitError e) {
            e.printStackTrace();
            Timber.e("Retrofit error while downloading global events");
            BusProvider.getInstance().post(new ConnectionErrorEvent());
            return false;
        }
        Timber.d("downloadUpdateGlobalEvents x");
        return true;
    }

    /**
     * When Application.getContext() returns null, nothing is cancelled. Otherwise each ID is
     * cancelled as an AGENDA_EVENT notification.
     */
    private static void cancelNotifications(List<Integer> ids) {
        Context context = Application.getContext();
        if (context != null) {
            for (Integer id : ids) {
                NotificationTools.cancelNotification(context, id, NotificationTools.NotificationType.AGENDA_EVENT);
            }
        }
    }
}
