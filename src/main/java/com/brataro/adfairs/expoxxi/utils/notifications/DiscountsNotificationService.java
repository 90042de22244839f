/*
 * Rebuilds the reminders for every discount of one fair on the IntentService worker. It reads the
 * fair id from an intent like the one getIntent builds, then loads the fair, its discounts and its
 * exhibitors. Each discount's alarms are first cancelled. They are set again only when the
 * discount has an exhibitor that is a favourite and the fair status allows push.
 */
package com.brataro.adfairs.expoxxi.utils.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brataro.adfairs.expoxxi.activities.Application;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;

import java.util.List;

import timber.log.Timber;

/**
 * Reschedules the discount reminders of all discounts of a fair.
 */
public class DiscountsNotificationService extends IntentService {

    private static final String TAG = "DiscsNotiService Testd";


    public DiscountsNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.i("onHandleIntent e");
        Bundle extras = intent.getExtras();
        // Without a fair_id extra nothing is loaded, and existing alarms stay untouched.
        if (extras != null && extras.containsKey("fair_id")) {
            long fairId = extras.getLong("fair_id");

            FairEvent fair = FairEvent.getFairEvent(fairId);
            List<Discount> discounts = Discount.getAllByFairId(fairId);
            Exhibitor.getAllByFairId(fairId);

            for (Discount discount : discounts) {
                // Cancelling first means a discount that no longer qualifies loses its old alarms,
                // while one that still qualifies is scheduled afresh.
                DiscountNoti.cancelNotification(Application.getContext(), discount);
                if (discount.exhibitorObj != null &&
                        discount.exhibitorObj.isFavourite &&
                        fair.status.shouldBeRegisteredToPush) {
                    DiscountNoti.setNotification(Application.getContext(), discount);
                }
            }

            Timber.i("onHandleIntent x");
        } else {
            Timber.w("No fair id - returning");
        }
    }

    public static Intent getIntent(Context context, long fairId) {
        Intent intent = new Intent(context, DiscountsNotificationService.class);
        intent.putExtra("fair_id", fairId);
        return intent;
    }


}
