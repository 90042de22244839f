/*
 * Schedules and cancels the start and end reminders for an exhibitor's discounts.
 * handleNotifications decides per exhibitor: for promoted or premium exhibitors it schedules when
 * the exhibitor is a favourite and the fair's status allows push, and cancels otherwise. Each
 * discount gets two alarms through NotificationTools. Both are keyed by its discountID, one with
 * the DISCOUNT_START type and one with DISCOUNT_END, so cancelNotification removes both with the
 * same id.
 */
package com.brataro.adfairs.expoxxi.utils.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppUtils;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DiscountNoti {

    public static final String TAG = "DiscountNoti TestD";

    /**
     * An exhibitor that is neither promoted nor premium, or a null discount list, changes nothing,
     * and any reminders already scheduled stay as they are.
     */
    public static void handleNotifications (Context context, List<Discount> discounts,
                                            Exhibitor exhibitor, FairEvent fairEvent) {
        if (exhibitor.isPromoted || exhibitor.isPremium) {
            if (discounts != null) {
                if (exhibitor.isFavourite && fairEvent.status.shouldBeRegisteredToPush) {
                    setNotification(context, discounts);
                } else {
                    cancelNotification(context, discounts);
                }
            }
        }
    }

    public static void setNotification(Context context, List<Discount> discounts) {

        if (discounts != null) {
            for (Discount discount : discounts) {
                // Only active discounts with a positive reminder are scheduled; the others are
                // skipped without cancelling earlier alarms.
                if (discount.is_active && discount.reminder > 0) {
                    setNotification(context, discount);
                }
            }
        }
    }

    public static void setNotification(Context context, Discount discount) {
        if (context != null && discount != null) {
            Timber.i("setNotification for discount: %s", discount.title);

            // MainActivity is added below the exhibitor detail, so leaving the screen opened from
            // the notification returns to the main screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            Intent mainAppIntent = new Intent(context, MainActivity.class);

            Intent notificationIntent = new Intent(context, ExhibitorDetailActivity.class);

            // exhibitorObj is read directly, so the discount must carry its exhibitor here; the id
            // is cast to long for the extra.
            notificationIntent.putExtra("exhibitor_server_id", (long) discount.exhibitorObj.exhibitorID);
            notificationIntent.putExtra("scroll_to_discounts", true);
            notificationIntent.putExtra("fair_id", discount.fairID);

            stackBuilder.addNextIntent(mainAppIntent);
            stackBuilder.addNextIntent(notificationIntent);

            // The request code is the discountID, so with FLAG_UPDATE_CURRENT a later call for the
            // same discount updates the extras of the same pending intent instead of making a
            // second one.
            PendingIntent pendingIntentDiscount = stackBuilder.getPendingIntent(discount.discountID, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = context.getString(R.string.app_name);

            //set start reminders
            String discountReminderText = String.format(context.getString(R.string.notification_discount_start),
                    AppUtils.getDateStrLong(context, discount.end_date));
            // The start reminder is passed an interval of 0, so it fires at start_date itself; if
            // that moment has passed, NotificationTools schedules nothing.
            Date reminderDate = discount.start_date;
            NotificationTools.setNotification(context, title, discountReminderText, R.drawable.icon_push_ring_notification,
                    pendingIntentDiscount, discount.discountID, reminderDate, NotificationTools.NotificationType.DISCOUNT_START, 0);

            //set end reminders
            discountReminderText = String.format(context.getString(R.string.notification_discount_end),
                    discount.reminder);
            reminderDate = discount.end_date;
            // reminder counts minutes: a value of 30 gives 30 * 60 * 1000 = 1,800,000 ms, so the
            // end alarm fires 30 minutes before end_date.
            NotificationTools.setNotification(context, title, discountReminderText, R.drawable.icon_push_ring_notification,
                    pendingIntentDiscount, discount.discountID, reminderDate, NotificationTools.NotificationType.DISCOUNT_END,
                    discount.reminder * 60L * 1000L );
        }
    }

    public static void cancelNotification(Context context, List<Discount> discounts) {
        if (discounts == null || context == null) return;
        for (Discount discount : discounts) {
            cancelNotification(context, discount);
        }
    }
    /**
     * Removes both the start and end alarms for this discount's id, whether or not either was ever
     * set.
     */
    public static void cancelNotification(Context context, Discount discount) {
        NotificationTools.cancelNotification(context, discount.discountID, NotificationTools.NotificationType.DISCOUNT_START);
        NotificationTools.cancelNotification(context, discount.discountID, NotificationTools.NotificationType.DISCOUNT_END);
    }

}
