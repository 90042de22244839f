/*
 * Downloads one fair's discounts page by page and merges each page into the local database. Each
 * call requests at most AppConst.API_STANDARD_LIMIT entries starting from the lastDiscountId
 * cursor kept in FairStatus. It asks either for the full list or, in update mode, for changes
 * since discountsTimestamp. New discounts are inserted and known ones updated, while
 * server-removed ones are deleted and their notifications cancelled. An empty page ends the run
 * and commits the timestamp. ProcessorThread calls it repeatedly, and in update mode re-queues it
 * while it returns true.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brataro.adfairs.expoxxi.activities.Application;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.DiscountsResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ConnectionErrorEvent;
import com.brataro.adfairs.expoxxi.utils.bus.DiscountsRefreshEvent;
import com.brataro.adfairs.expoxxi.utils.notifications.DiscountsNotificationService;
import com.brataro.adfairs.expoxxi.utils.notifications.NotificationTools;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

import timber.log.Timber;

public class DiscountsHelper {

    /**
     * Returns false only for a null fair or a failed request; true covers both a stored page and a
     * call that had nothing to do.
     */
    public static boolean downloadUpdateDiscounts(FairEvent fairEvent, boolean update,
                                               Context context) {
        Timber.d("downloadUpdateDiscounts e update: %s", update);
        if (fairEvent == null) {
            return false;
        }

        FairStatus status = fairEvent.status;

        // The full download already finished and no update was asked for, so there is nothing to
        // fetch.
        if (status.allDiscountsDownloaded && !update) {
            return true;
        }

        // In update mode, FairStatus decides whether changes are pending; if none are, the call
        // succeeds without a request.
        if (!status.isDiscountsUpdateNeeded() && update) {
            return true;
        }

        long lastDiscountId = status.lastDiscountId;

        try {

            // Paging cursor: 0 starts a run, and any other value continues from the last page
            // stored. It is narrowed from long to int for the API call.
            int startId = (int) lastDiscountId;

            RetroBackendApi api = ApiClient.getRetroClient();
            String currentLang = Locale.getDefault().getLanguage();

            DiscountsResponse response;

            // Both requests use the same cursor and page size; only update mode adds the stored
            // discountsTimestamp.
            if (update) {
                response = api.getChangedDiscounts(fairEvent.fairEventID, fairEvent.status.discountsTimestamp,
                                                   startId, currentLang, AppConst.API_STANDARD_LIMIT);
            } else {
                response = api.getDiscounts(fairEvent.fairEventID, startId, currentLang, AppConst.API_STANDARD_LIMIT);
            }

            List<Discount> discounts = response.results;
            // Local rows for this fair matching the page, looked up below by discountID; a missing
            // key marks a discount not yet stored.
            Map<Integer, Discount> map = Discount.getMap(fairEvent.fairEventID, discounts);

            ActiveAndroid.beginTransaction();
            try {
            for (Discount backendDiscount : discounts) {
                Discount dbDiscount = map.get(backendDiscount.discountID);

                // A new discount is linked to its exhibitor within this fair, tagged with the fair
                // ID and stamped with the current time before its first save.
                if (dbDiscount == null) {
                    backendDiscount.exhibitorObj = Exhibitor.getByExhibitorId(backendDiscount.exhibitorID,
                                                                              fairEvent.fairEventID);
                    backendDiscount.fairID = fairEvent.fairEventID;
                    backendDiscount.modifiedDate = new Date();
                    backendDiscount.save();
                } else {
                    // The stored row, not the server object, is saved here, so a known discount is
                    // updated rather than inserted a second time.
                    dbDiscount.updateData(backendDiscount);
                    dbDiscount.save();
                }
            }

            /*
             * DELETE removed discounts
             */
            if (response.removed.size() > 0) {
                // The removed IDs become the IN list, and the delete is limited to this fair; the
                // start and end notifications for those IDs are cancelled as well.
                String deleteIds = AppUtils.getQueryIds(response.removed);

                new Delete().from(Discount.class).where(
                    String.format("fairID = %s AND discountID in (%s)", fairEvent.fairEventID,
                                  deleteIds)).execute();
                cancelNotifications(response.removed);
            }

            /*
             * UPDATE TIMESTAMPS
             */

            if (startId == 0) {
                // On a run's first page, the backend timestamp is held in
                // discountsTimestampUpdate; it becomes discountsTimestamp only when the run ends,
                // so later pages of the same run still request with the old timestamp.
                fairEvent.status.discountsTimestampUpdate = fairEvent.status.discountsTimestampBackend;
            }

            if (response.results.size() > 0) {
                // The cursor moves to the page's last discount. Example: a page ending with
                // discountID 57 stores 57, and the next call starts from 57.
                fairEvent.status.lastDiscountId = response.results.get(response.results.size() - 1).discountID;
            }

            // An empty page ends the run: only a full download sets allDiscountsDownloaded, and
            // both modes commit the held timestamp and reset the cursor to 0 so the next run
            // starts over.
            if (response.results.size() == 0) {

                if (!update) {
                    fairEvent.status.allDiscountsDownloaded = true;
                }

                fairEvent.status.discountsTimestamp = fairEvent.status.discountsTimestampUpdate;
                fairEvent.status.lastDiscountId = 0;

                // The notification service and the refresh event fire once per finished run, not
                // after each page.
                context.startService(
                    DiscountsNotificationService.getIntent(context, fairEvent.fairEventID));
                BusProvider.getInstance().post(new DiscountsRefreshEvent());
            }

            // Saved inside the transaction, so the cursor and timestamps advance only if the
            // page's rows are committed too.
            fairEvent.status.save();

            ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

        } catch (RetrofitError e) {
            // A failed request posts ConnectionErrorEvent and returns false; FairStatus is
            // unchanged, so the next call asks for the same page again.
            Timber.w("Retrofit Error!!! %s", e.getLocalizedMessage());
            BusProvider.getInstance().post(new ConnectionErrorEvent());
            return false;
        }
        return true;
    }

    /**
     * Uses the application context; when Application.getContext() returns null, nothing is
     * cancelled. Each removed discount ID serves as the notification ID for both its start and its
     * end notification.
     */
    private static void cancelNotifications(List<Integer> list) {
        Context context = Application.getContext();
        if (context != null) {
            for (Integer offerId : list) {
                NotificationTools.cancelNotification(context, offerId,
                                                     NotificationTools.NotificationType.DISCOUNT_END);
                NotificationTools.cancelNotification(context, offerId,
                                                     NotificationTools.NotificationType.DISCOUNT_START);
            }
        }
    }
}
