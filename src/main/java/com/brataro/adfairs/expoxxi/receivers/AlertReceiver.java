/*
 * Posts a notification that arrives inside a broadcast. onReceive reads a parcelable Notification
 * under "alert" and an int id under "id key", then hands both to the system NotificationManager.
 */
package com.brataro.adfairs.expoxxi.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra("alert");
        // Without an id extra this falls back to -1, so all such notifications share one id and
        // each replaces the last.
        int id = intent.getIntExtra("id key", -1);
        // Broadcasts without an "alert" extra are ignored.
        if(notification != null){
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, notification);
        }
    }
}
