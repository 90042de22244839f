/*
 * Schedules prebuilt notifications through AlarmManager and cancels them. setNotification builds
 * the Notification right away and packs it with its id in a Bundle. It then sets a wake-up alarm
 * that broadcasts to AlertReceiver at the given time minus an interval. Each alarm's request code
 * joins the type prefix and the caller's id. cancelNotification rebuilds a matching PendingIntent
 * from that same code to remove the alarm.
 */
package com.brataro.adfairs.expoxxi.utils.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.receivers.AlertReceiver;

import java.util.Date;

public class NotificationTools {

    public static final String ALERT_KEY = "alert";
    public static final String ID_KEY = "id key";

    // Builds the alarm request code by prepending the type prefix digits to the id
    public static int getPrefixedId(int pref, int id) {
        // For example, pref 3 and id 42 give "342" and request code 342. A negative id, or a
        // result above Integer.MAX_VALUE such as pref 3 with a ten-digit id, makes valueOf throw
        // NumberFormatException.
        return Integer.valueOf("" + pref + id);
    }


    public static void setNotification(Context context, String title, String message,
                                       int iconId, PendingIntent pendingIntent, int id,
                                       Date when, NotificationType type) {
        // The interval defaults to the type's own lead time, for example five minutes for
        // AGENDA_EVENT.
        setNotification(context, title, message,
                iconId, pendingIntent, id,
                when, type, type.getInterval());


    }

    public static void setNotification(Context context, String title, String message,
                                       int iconId, PendingIntent pendingIntent, int id,
                                       Date when, NotificationType type, long interval) {
        long now = System.currentTimeMillis();
        // The interval is subtracted so the alarm fires that many milliseconds before when;
        // FAIR_START's 86,400,000 ms puts it one day earlier.
        long alarmTime = when.getTime() - interval;

        // An alarm moment already in the past, or a null context, produces no alarm and no error.
        if (now < alarmTime && context != null) {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(largeIcon)
                    .setColor(ContextCompat.getColor(context, R.color.primaryDarkColor))
                    .setSmallIcon(iconId)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setVibrate(PATTERN)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setWhen(when.getTime())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true);

            Notification notification = builder.build();

            // The finished notification travels as a parcelable extra, together with the caller's
            // id, inside the broadcast intent the alarm fires.
            Bundle args = new Bundle();
            args.putParcelable(ALERT_KEY, notification);
            args.putInt(ID_KEY, id);

            // RTC_WAKEUP uses wall-clock time and wakes the device. Because pendingIntent uses
            // FLAG_CANCEL_CURRENT, an earlier intent with the same request code is cancelled and
            // only the new one fires.
            alarmManager(context)
                    .set(AlarmManager.RTC_WAKEUP,
                            alarmTime,
                            pendingIntent(context, getPrefixedId(type.getPref(), id),
                                    args
                            ));
        }
    }

    public static void cancelNotification(Context context, int id, NotificationType type) {
        // Intent matching ignores extras, so an intent with null extras and the same receiver and
        // request code still identifies the scheduled alarm.
        alarmManager(context).cancel(
                pendingIntent(context, getPrefixedId(type.getPref(), id),
                        null
                ));
    }

    /**
     * pref supplies the leading digit of the request code, and interval the default lead time in
     * milliseconds. Both discount types have 0, and the calls in DiscountNoti pass their intervals
     * explicitly.
     */
    public enum NotificationType {
        AGENDA_EVENT(1, 1000L * 60 * 5),
        FAIR_START(2, 1000L * 60 * 60 * 24),
        DISCOUNT_START(3, 0),
        DISCOUNT_END(4, 0);

        private int pref;
        private long interval;

        NotificationType(int pref, long interval) {
            this.pref = pref;
            this.interval = interval;
        }

        public int getPref() {
            return pref;
        }

        public long getInterval() {
            return interval;
        }
    }

    private static PendingIntent pendingIntent(Context context, int id, Bundle extras) {
        Intent notificationIntent = new Intent(context, AlertReceiver.class);
        if (extras != null) {
            notificationIntent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context,
                id,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns true only for times strictly after the current moment.
     */
    public static boolean isFuture(Date dateTime) {
        Date cal = new Date();
        return dateTime.getTime() > cal.getTime();
    }



    public static final long LONG_VIBE = 300;
    public static final long LONG_PAUSE = 350;
    public static final long SHORT_VIBE = 200;
    public static final long SHORT_PAUSE = 100;

    /**
     * Vibration timings in milliseconds: no delay, 300 on, 100 off, 300 on.
     */
    public static long[] PATTERN = {0, LONG_VIBE, SHORT_PAUSE, LONG_VIBE};
}
